package RenvaLin;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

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
      Mac mac = Mac.getInstance("HmacSHA1");
      // The password bytes are used as they are; an empty key equals one zero byte under HMAC padding.
      mac.init(new SecretKeySpec(password.length == 0 ? new byte[1] : password, "HmacSHA1"));
      int hLen = mac.getMacLength();
      byte[] out = new byte[count];
      for (int block = 1, pos = 0; pos < count; block++) {
        mac.update(salt);
        mac.update(new byte[] {(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
        byte[] u = mac.doFinal();
        byte[] t = u.clone();
        for (int j = 1; j < iterations; j++) {
          u = mac.doFinal(u);
          for (int k = 0; k < t.length; k++) {
            t[k] ^= u[k];
          }
        }
        int n = Math.min(hLen, count - pos);
        System.arraycopy(t, 0, out, pos, n);
        pos += n;
      }
      return out;
    } catch (Exception e) {
      throw new KeyException("The key could not be derived: " + e.getMessage());
    }
  }
}
