/*
 * Encrypts data with RC2 in CBC mode with PKCS5 padding through the JCE, using the given key, IV
 * and effective key bits. It refuses the call when FIPS mode is enabled.
 */
package RenvaLin;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Rc2Cipher {
  public static byte[] rc2Encrypt(byte[] data, byte[] key, byte[] iv, int effectBits)
      throws Exception {

    // Checked first, so no cipher is created in that mode.
    if (BaseWriter3.fipsEnabled) {
      throw new CompressionException("Symmetric algorithm \"RC2\" is not supported "
          + "in FIPS compliance mode.");
    }
    SecretKeySpec sk = new SecretKeySpec(key, "RC2");
    Cipher cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
    RC2ParameterSpec rs = new javax.crypto.spec.RC2ParameterSpec(effectBits, iv);
    cipher.init(Cipher.ENCRYPT_MODE, sk, rs);

    return cipher.doFinal(data);
  }
}
