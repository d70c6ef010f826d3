/*
 * Encrypts and decrypts byte arrays with the JCE "RC4" cipher, building a new key and cipher on
 * every call. Both methods throw CompressionException while BaseWriter3.fipsEnabled is set.
 */
package RenvaLin;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Rc4
{
  static public byte[] encrypt( byte[] data, byte[] sKey ) throws Exception
  {
    if (BaseWriter3.fipsEnabled)
      throw new CompressionException("Symmetric algorithm \"RC4\" is not supported in FIPS compliance mode.");
      SecretKeySpec key = new SecretKeySpec(sKey, "RC4");
      Cipher cipher = Cipher.getInstance( "RC4" );

      cipher.init(Cipher.ENCRYPT_MODE, key);
      // RC4 is a stream cipher, so the output is the same length as the input.
      return  cipher.doFinal(data);
  }
  static public byte[] decrypt( byte[] data, byte[] sKey ) throws Exception {
    if (BaseWriter3.fipsEnabled)
      throw new CompressionException("Symmetric algorithm \"RC4\" is not supported in FIPS compliance mode.");

      SecretKeySpec key = new SecretKeySpec(sKey, "RC4");

      Cipher cipher = Cipher.getInstance( "RC4" );
      cipher.init( Cipher.DECRYPT_MODE, key );
      return cipher.doFinal(data);
  }
}
