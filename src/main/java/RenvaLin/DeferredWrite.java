package RenvaLin;

/**
 * A value of a MySQL-protocol result that is written after it is announced: its length is known
 * first (length()), and its bytes go to its owner's output when the session gets to it (write()), so
 * that a long value read from a stream is not held in memory before it is sent.
 */
abstract class DeferredWrite {
  protected final AbstractSequencedSource owner;

  protected DeferredWrite(AbstractSequencedSource owner) {
    this.owner = owner;
  }

  /** Writes the value to the owner's output; a value that can't be read or encoded is an unchecked error. */
  public abstract void write() throws RuntimeException;

  /** The length of the value in bytes as its source gives it. */
  public abstract long length();
}
