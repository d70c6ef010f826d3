/*
 * Implements SignatureScheme by forwarding signing, verification, key generation and key
 * derivation to a FipsEngine created for ECDSA. initialize swaps in a fresh engine, initializes it
 * with the given parameters and keeps those parameters for getKeyParams. The other calls reach
 * whichever engine is current at that moment. Both EdDSA methods throw KeyException instead of
 * delegating.
 */
package RenvaLin;

public class FipsEcdsaSigner implements SignatureScheme {
  FipsEngine ecdsaEngine = new FipsEngine("ECDSA");
  KeyParameters keyParams = new KeyParameters();

  @Override
  public void initialize(KeyParameters parameters) throws KeyException {
    // After this line, later calls go to the newly initialized instance rather than to the engine
    // built with the field.
    ecdsaEngine = new FipsEngine("ECDSA");
    ecdsaEngine.init(parameters);
    // The parameters are stored only after init returns, so a failing init leaves the previous
    // keyParams in place even though the engine was already replaced.
    this.keyParams = parameters;
  }

  @Override
  public void reset() {
    ecdsaEngine.reset();
  }

  @Override
  public KeyParameters getKeyParams() {
    return keyParams;
  }

  public KeyParameters generateKeyParams(int keysize) throws KeyException {
    // The key size is set on the current engine just before generating, so it applies to this
    // generate call.
    ecdsaEngine.setKeySize(keysize);
    return (KeyParameters)ecdsaEngine.generate(true);
  }

  @Override
  public void setStrength(int strength) {
    ecdsaEngine.setStrength(strength);
  }

  @Override
  public byte[] sign(byte[] hash) throws KeyException {
    return ecdsaEngine.sign(hash, "");
  }

  @Override
  public boolean verify(byte[] hash, byte[] signature) throws KeyException {
    return ecdsaEngine.verify(hash, "", signature);
  }

  @Override
  public byte[] signEdDsa(byte[] messageBytes, boolean isPreHash, byte[] context) throws KeyException {
    throw new KeyException("EdDSA: FIPS does not support this algorithm.");
  }

  @Override
  public boolean verifyEdDsa(byte[] signatureBytes, byte[] messageBytes, boolean isPreHash, byte[] context) throws KeyException {
    throw new KeyException("EdDSA: FIPS does not support this algorithm.");
  }

  @Override
  public byte[] deriveKey(KeyParameters key, int length, byte[] label, byte[] otherInfo, byte[] context) throws KeyException {
    return ecdsaEngine.deriveKey(key, length, label, otherInfo, context);
  }

  @Override
  public byte[] deriveKeyWithAlgorithm(KeyParameters key, String algorithm, byte[] label, byte[] otherInfo, byte[] context, byte[] derivationData, byte[] salt) throws KeyException {
    return ecdsaEngine.deriveKey(key, algorithm, label, otherInfo, context, derivationData, salt);
  }
}
