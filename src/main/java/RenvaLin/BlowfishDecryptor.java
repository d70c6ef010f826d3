package RenvaLin;

import javax.crypto.Cipher;

/** Blowfish decryption in the mode and padding of a CipherSpec. */
public class BlowfishDecryptor extends BlowfishEncryptor {
  public BlowfishDecryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws KeyException {
    super(Cipher.DECRYPT_MODE, key, iv, mode, padding, feedbackSize);
  }
}
