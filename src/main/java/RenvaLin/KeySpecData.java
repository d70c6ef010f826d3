/*
 * Holds a key's raw bytes and an algorithm object as a KeySpec; the array is kept, not copied.
 */
package RenvaLin;

import java.security.spec.KeySpec;

/** A support class for key-specs. */
class KeySpecData implements KeySpec {
  private byte[] keyBytes;
  private Object algorithm;

  public KeySpecData(byte[] key, Object algorithm) {
    this.algorithm = algorithm;
    keyBytes = key;
  }
}
