package RenvaLin;

/**
 * A public-key cipher (RsaCipher): encryption with PKCS #1 v1.5 or OAEP padding, signatures of hashes with
 * PKCS #1 v1.5 or PSS padding, keys from a CipherConfig.
 */
public interface CipherEngine {
  void init(CipherConfig config) throws KeyException;

  CipherConfig getConfig();

  void reset();

  /** Encrypts data; with oaep, OAEP with oaepHash, mgfHash and the label (null: empty). */
  byte[] encryptBytes(byte[] data, boolean oaep, byte[] label, String oaepHash, String mgfHash) throws KeyException;

  byte[] decryptBytes(byte[] data, boolean oaep, byte[] label, String oaepHash, String mgfHash) throws KeyException;

  /** Signs a hash made with hashAlgorithm; with pss, PSS with mgfHash and saltLength. */
  byte[] encryptBytesWithKey(byte[] hash, String hashAlgorithm, boolean pss, String mgfHash, int saltLength) throws KeyException;

  /** Verifies a signature of a hash (or, with hashData, of the data given in its place). */
  boolean verifyBytes(byte[] signature, byte[] hash, String hashAlgorithm, boolean pss, String mgfHash, int saltLength,
      boolean hashData) throws KeyException;
}
