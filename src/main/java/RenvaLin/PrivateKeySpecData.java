package RenvaLin;

/** The raw bytes of a private key with its algorithm parameters, for a provider's key factory. */
class PrivateKeySpecData extends KeySpecData {
    public PrivateKeySpecData(byte[] key, Object algorithm) {
        super(key, algorithm);
    }
}
