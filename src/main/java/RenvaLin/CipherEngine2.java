package RenvaLin;

import java.io.ByteArrayOutputStream;

/**
 * An encryptor by algorithm name (a KeyUtil.create spec) that collects its output: update and doFinal
 * add to the result, getResult gives it, reset starts a new message with the same key and IV.
 */
public class CipherEngine2 {
  private final SymmetricCipherSpec spec;
  private final ByteArrayOutputStream result = new ByteArrayOutputStream();
  private Cipher2 cipher;

  public CipherEngine2(String algorithm) throws KeyException {
    spec = KeyUtil.create(algorithm);
  }

  public void setKey(byte[] key) throws KeyException {
    spec.setKey(key);
    cipher = null;
  }

  public byte[] getIv() throws KeyException {
    return spec.getIv();
  }

  public void reset() throws KeyException {
    cipher = spec.encrypt();
    result.reset();
  }

  /** Encrypts what it can of the input into output, or into the result when output is null. */
  public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) throws KeyException {
    try {
      if (cipher == null)
        reset();
      if (output != null)
        return cipher.update(input, offset, length, output, outputOffset);
      byte[] out = new byte[length + 2 * Math.max(cipher.getBlockSize(), 1)];
      int n = cipher.update(input, offset, length, out, 0);
      result.write(out, 0, n);
      return n;
    } catch (KeyException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyException("Encryption failed: " + e.getMessage());
    }
  }

  /** Encrypts the last part; the output is added to the result and returned. */
  public byte[] doFinal(byte[] input, int offset, int length) throws KeyException {
    try {
      if (cipher == null)
        reset();
      byte[] out = cipher.doFinal(input, offset, length);
      result.write(out, 0, out.length);
      return out;
    } catch (KeyException e) {
      throw e;
    } catch (Exception e) {
      throw new KeyException("Encryption failed: " + e.getMessage());
    }
  }

  /** All output since the last reset. */
  public byte[] getResult() {
    return result.toByteArray();
  }
}
