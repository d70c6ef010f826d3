package RenvaLin;

/**
 * A cipher ready to encrypt or decrypt: update() transforms what it can (whole blocks; a decryptor
 * that strips padding holds the last block back) and returns the bytes it wrote, doFinal() transforms
 * the rest and gives it back.
 */
public interface Cipher2 {
  int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws Exception;

  byte[] doFinal(byte[] input, int offset, int length) throws Exception;

  /** The block size in bytes (1 for stream ciphers). */
  int getBlockSize();

  default boolean isBlockMode() {
    return getBlockSize() > 1;
  }

  /** The IV size in bytes. */
  default int getIvSize() {
    return getBlockSize();
  }

  /** The size of the authentication tag in bytes, 0 when the cipher does not authenticate. */
  default int getTagSize() {
    return 0;
  }

  default boolean isAuthenticated() {
    return getTagSize() > 0;
  }
}
