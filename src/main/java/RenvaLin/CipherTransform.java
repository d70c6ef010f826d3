package RenvaLin;

/**
 * Encrypts and decrypts the records of a protocol: plain ciphers through encrypt/decrypt, AEAD ciphers after
 * initAead through encryptAead (the tag appended to the last part) and decryptAead (the tag taken from it).
 */
public interface CipherTransform {
  byte[] encrypt(byte[] buf, int offset, int len, boolean isFinal) throws Exception;

  byte[] decrypt(byte[] buf, int offset, int len, boolean isFinal) throws Exception;

  /** Sets the key (unless empty), the tag length in bytes and the nonce of an AEAD cipher. */
  void initAead(byte[] key, int tagLength, byte[] nonce) throws KeyException;

  byte[] encryptAead(byte[] buf, int offset, int len, boolean isFinal) throws Exception;

  byte[] decryptAead(byte[] buf, int offset, int len, boolean isFinal) throws Exception;
}
