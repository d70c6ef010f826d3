package RenvaLin;

/** A source of random bytes. */
public abstract class RandomSource {
  /** Fills buffer with random bytes. */
  public abstract void fillBytes(byte[] buffer);
}
