/*
 * Holds the nonce, associated data and tag length for an authenticated cipher and routes the
 * encrypt and decrypt calls of SymmetricCipherSpec to two abstract factories that subclasses
 * supply. Encryption paths call cipher with key, IV and nonce. Decryption paths call cipherWithAad
 * and also pass the stored associated data. A subclass must fill validTagLengths before a nonzero
 * tag length is set.
 */
package RenvaLin;

public abstract class AeadCipher extends SymmetricCipherSpec {
   protected byte[] associatedData = new byte[0];
   private byte[] nonce = new byte[0];
   private int tagLength;
   /**
    * Null until a subclass fills it, and setTagLength reads it for any nonzero value.
    */
   protected ValueRange[] validTagLengths = (ValueRange[])null;

   public void setNonce(byte[] nonce) {
      this.nonce = nonce.clone();
   }

   public void setAssociatedData(byte[] associatedData) throws KeyException {
      // Keeps the caller's array itself, so later changes to that array reach the next decrypt.
      this.associatedData = associatedData;
   }

   public int getTagLength() {
      return this.tagLength;
   }

   public void setTagLength(int tagLength) throws KeyException {
      // Zero skips the range check and is always accepted.
      if (tagLength != 0 && !this.isValidTagLength(tagLength)) {
         throw new KeyException("Tag length is not valid.");
      } else {
         this.tagLength = tagLength;
      }
   }

   @Override
   public void setIv(byte[] iv) {
      this.iv = iv.clone();
   }

   public abstract AuthenticatedCipher cipher(byte[] key, byte[] iv, byte[] nonce) throws KeyException;

   public abstract AuthenticatedCipher cipherWithAad(byte[] key, byte[] iv, byte[] nonce, byte[] associatedData) throws KeyException;

   @Override
   public Cipher2 encrypt() throws KeyException {
      // Only encrypt creates a key when none is set; decrypt passes the key as it is.
      if (this.key == null) {
         this.generateKey();
      }

      return this.encryptInternal(this.key, this.iv, this.nonce);
   }

   @Override
   public Cipher2 decrypt() throws KeyException {
      return this.decryptInternal(this.key, this.iv, this.nonce);
   }

   @Override
   public Cipher2 encryptWith(byte[] key, byte[] iv) throws KeyException {
      return this.cipher(key, iv, this.nonce);
   }

   @Override
   public Cipher2 decryptWith(byte[] key, byte[] iv) throws KeyException {
      return this.cipherWithAad(key, iv, this.nonce, this.associatedData);
   }

   public AuthenticatedCipher encryptInternal(byte[] key, byte[] iv, byte[] nonce) throws KeyException {
      return this.cipher(key, iv, nonce);
   }

   public AuthenticatedCipher decryptInternal(byte[] key, byte[] iv, byte[] nonce) throws KeyException {
      return this.cipherWithAad(key, iv, nonce, this.associatedData);
   }

   private boolean isValidTagLength(int length) {
      for(int i = 0; i < this.validTagLengths.length; ++i) {
         ValueRange range = this.validTagLengths[i];

         // Steps from min to max, treating a step below 1 as 1. Example: min 96, max 128, step 8
         // tests 96, 104, 112, 120 and 128, so 100 is rejected.
         for(int candidate = range.getMin(); candidate <= range.getMax(); candidate += Math.max(range.getStep(), 1)) {
            if (candidate == length) {
               return true;
            }
         }
      }

      return false;
   }
}
