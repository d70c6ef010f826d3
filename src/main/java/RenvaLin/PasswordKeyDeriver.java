package RenvaLin;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** Derives key bytes from a password and salt with PBKDF2 (HMAC-SHA1), as WinZip AES does. */
public class PasswordKeyDeriver {
  private final byte[] password;
  private final byte[] salt;
  private final int iterations;

  public PasswordKeyDeriver(byte[] password, byte[] salt, int iterations) {
    this.password = password;
    this.salt = salt;
    this.iterations = iterations;
  }

  public byte[] deriveBytes(int count) throws KeyException {
    try {
      char[] chars = new char[password.length];
      for (int i = 0; i < chars.length; i++) {
        chars[i] = (char) (password[i] & 0xff);
      }
      PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, count * 8);
      return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    } catch (Exception e) {
      throw new KeyException("The key could not be derived: " + e.getMessage());
    }
  }
}
