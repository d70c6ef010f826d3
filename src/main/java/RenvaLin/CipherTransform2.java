package RenvaLin;

/** Encrypts a stream given in parts: init with an algorithm name and key, update, then getOutput. */
public interface CipherTransform2 {
  void init(String algorithm, byte[] key) throws KeyException;

  /** Adds content; with flush, ends the stream and makes the output. */
  void update(byte[] content, boolean flush) throws KeyException;

  /** Starts over with the same key. */
  void reset() throws KeyException;

  byte[] getOutput();
}
