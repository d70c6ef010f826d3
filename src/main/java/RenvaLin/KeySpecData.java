package RenvaLin;

import java.security.spec.KeySpec;

/** A support class for key-specs. */
class KeySpecData implements KeySpec {
  private byte[] keyBytes;
  private KeyAlgorithm algorithm;

  public KeySpecData(byte[] key, KeyAlgorithm algorithm2) {
    algorithm = algorithm2;
    keyBytes = key;
  }
}
