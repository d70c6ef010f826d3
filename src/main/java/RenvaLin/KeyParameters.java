package RenvaLin;

/**
 * The numbers of a public-key pair as unsigned big-endian bytes: modulus (p), generator (g), public
 * key (y) and private key (x) for ElGamal; for elliptic curves the curve name with the X.509 encoding
 * of the public key and the PKCS #8 encoding of the private key.
 */
class KeyParameters {
    public byte[] modulus;
    public byte[] generator;
    public byte[] publicKey;
    public byte[] privateKey;
    public String curve = "";

    public boolean hasPrivateKey() {
        return privateKey != null && privateKey.length > 0;
    }
}
