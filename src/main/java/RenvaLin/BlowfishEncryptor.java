package RenvaLin;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Blowfish encryption in the mode and padding of a CipherSpec (through javax.crypto). */
public class BlowfishEncryptor implements Cipher2 {
  protected final Cipher cipher;

  public BlowfishEncryptor(byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws KeyException {
    this(Cipher.ENCRYPT_MODE, key, iv, mode, padding, feedbackSize);
  }

  protected BlowfishEncryptor(int direction, byte[] key, byte[] iv, int mode, int padding, int feedbackSize) throws KeyException {
    String m = mode == 2 ? "ECB" : mode == 3 ? "OFB" : mode == 4 ? "CFB" + (feedbackSize == 8 ? "8" : "") : "CBC";
    String p = padding == 0 || mode == 3 || mode == 4 ? "NoPadding" : "PKCS5Padding";
    try {
      cipher = Cipher.getInstance("Blowfish/" + m + "/" + p);
      SecretKeySpec k = new SecretKeySpec(key, "Blowfish");
      if (mode == 2) {
        cipher.init(direction, k);
      } else {
        cipher.init(direction, k, new IvParameterSpec(iv));
      }
    } catch (Exception e) {
      throw new KeyException("The cipher could not be set up: " + e.getMessage());
    }
  }

  @Override
  public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws KeyException {
    try {
      return cipher.update(input, offset, length, output, outputOffset);
    } catch (Exception e) {
      throw new KeyException(e.getMessage());
    }
  }

  @Override
  public int getBlockSize() {
    return cipher.getBlockSize();
  }

  @Override
  public byte[] doFinal(byte[] input, int offset, int length) throws KeyException {
    try {
      return cipher.doFinal(input, offset, length);
    } catch (Exception e) {
      throw new KeyException(e.getMessage());
    }
  }
}
