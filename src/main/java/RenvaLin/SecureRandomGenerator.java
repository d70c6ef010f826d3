/*
 * Random byte source backed by SecureRandom; the seeded constructor passes the seed to
 * SecureRandom, and fillBytes fills the whole buffer.
 */
package RenvaLin;

import java.security.SecureRandom;

public class SecureRandomGenerator extends RandomSource
{
  private SecureRandom random = null;

  public SecureRandomGenerator()
  {
    this.random = new SecureRandom();
  }

  public SecureRandomGenerator(byte[] seed) {
    this.random = new SecureRandom(seed);
  }

  @Override
  public void fillBytes(byte[] buffer)
  {
    this.random.nextBytes(buffer);
  }
}
