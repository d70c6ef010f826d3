package RenvaLin;

import java.security.spec.KeySpec;

/** A support class for key-specs. */
class KeySpecData implements KeySpec {
  private byte[] keyBytes;
  private Object algorithm;

  public KeySpecData(byte[] key, Object algorithm2) {
    algorithm = algorithm2;
    keyBytes = key;
  }
}
