/*
 * Sets the key and block size limits and defaults for the RC4 stream cipher and generates random
 * keys and IVs of the configured sizes. It builds an Rc4Encryptor for both directions, and refuses
 * whenever deprecated ciphers are disabled.
 */
package RenvaLin;

public class Rc4Cipher extends SymmetricCipherSpec {
   public Rc4Cipher() {
      // Key sizes run in 8-bit steps up to 2048 bits, starting at 8 when short keys are allowed
      // and at 112 otherwise.
      this.keySizes = new ValueRange[]{new ValueRange(BaseWriter3.allowShortKeys?8:112, 2048, 8)};
      this.blockSizes = new ValueRange[]{new ValueRange(8, 2048, 8)};
      this.ivSize = 64;
      this.blockSize = 64;
      this.keySize = 128;
      this.paddingMode = 1;
   }

   @Override
   public void generateKey() throws KeyException {
      // Sizes are in bits, so the default 128-bit key yields 16 random bytes and the 64-bit IV
      // yields 8.
      this.setKey(KeyUtil.randomBytes(this.keySize / 8));
   }

   @Override
   public void generateIv() throws KeyException {
      this.setIv(KeyUtil.randomBytes(this.ivSize / 8));
   }

   @Override
   public Cipher2 createEncryptor(byte[] key, byte[] iv) throws KeyException {
      if(!BaseWriter3.allowDeprecatedCiphers) {
         throw new KeyException("RC4 is deprecated.");
      } else {
         return new Rc4Encryptor(key, iv, this.mode, this.paddingMode);
      }
   }

   @Override
   public Cipher2 createDecryptor(byte[] key, byte[] iv) throws KeyException {
      if(!BaseWriter3.allowDeprecatedCiphers) {
         throw new KeyException("RC4 is deprecated.");
      } else {
         // RC4 XORs a keystream with the data, so the same transform both encrypts and decrypts.
         return new Rc4Encryptor(key, iv, this.mode, this.paddingMode);
      }
   }
}
