package RenvaLin;

public class Rc4Cipher extends DesSpecBase {
   public Rc4Cipher() {
      this.encryptionBlocks = new ValueRange[]{new ValueRange(BaseWriter3.allowShortKeys?8:112, 2048, 8)};
      this.decryptionBlocks = new ValueRange[]{new ValueRange(8, 2048, 8)};
      this.ivLengthBits = 64;
      this.blockLengthBits = 64;
      this.keyLengthBits = 128;
      this.rounds = 1;
   }

   @Override
   public void initEncryptKey() throws KeyException {
      this.setKey(KeyUtil.randomBytes(this.keyLengthBits / 8));
   }

   @Override
   public void initDecryptKey() throws KeyException {
      this.setIv(KeyUtil.randomBytes(this.ivLengthBits / 8));
   }

   @Override
   public Cipher2 createEncryptor(byte[] key, byte[] iv) throws KeyException {
      if(!BaseWriter3.allowDeprecatedCiphers) {
         throw new KeyException("RC4 is deprecated.");
      } else {
         return new Rc4Encryptor(key, iv, this.parameters, this.rounds);
      }
   }

   @Override
   public Cipher2 createDecryptor(byte[] key, byte[] iv) throws KeyException {
      if(!BaseWriter3.allowDeprecatedCiphers) {
         throw new KeyException("RC4 is deprecated.");
      } else {
         return new Rc4Decryptor(key, iv, this.parameters, this.rounds);
      }
   }
}
