package RenvaLin;

/**
 * A signature scheme over hashes (ECDSA) or messages (EdDSA) with key derivation from its keys;
 * initialize sets the key pair.
 */
interface SignatureScheme {
    void initialize(KeyParameters parameters) throws KeyException;

    void reset();

    KeyParameters getKeyParams();

    void setStrength(int strength);

    byte[] sign(byte[] hash) throws KeyException;

    boolean verify(byte[] hash, byte[] signature) throws KeyException;

    byte[] signEdDsa(byte[] messageBytes, boolean isPreHash, byte[] context) throws KeyException;

    boolean verifyEdDsa(byte[] signatureBytes, byte[] messageBytes, boolean isPreHash, byte[] context) throws KeyException;

    byte[] deriveKey(KeyParameters key, int length, byte[] label, byte[] otherInfo, byte[] context) throws KeyException;

    byte[] deriveKeyWithAlgorithm(KeyParameters key, String algorithm, byte[] label, byte[] otherInfo, byte[] context,
            byte[] derivationData, byte[] salt) throws KeyException;
}
