/*
 * Wraps a SecureRandom obtained from KeyUtil; the constructor throws RuntimeException if KeyUtil
 * fails to create it.
 */
package RenvaLin;

import java.security.SecureRandom;

public class SecureRandomSource {
   SecureRandom random;

   public SecureRandomSource() {
      try {
         this.random = KeyUtil.secureRandom((String)null);
      } catch (Exception exc) {
         throw new RuntimeException("Failed to initialize random number generator.");
      }
   }

   public void nextBytes(byte[] bytes) {
      this.random.nextBytes(bytes);
   }
}
