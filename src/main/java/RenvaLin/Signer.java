package RenvaLin;

/**
 * A signature algorithm with its keys: initialize with the key parameters, then sign data or verify
 * a signature of data with a named hash algorithm.
 */
interface Signer {
    void initialize(SignatureParams p) throws KeyException;

    SignatureParams getParams();

    void reset();

    byte[] sign(byte[] data, String algorithmName, int mode) throws KeyException;

    boolean verify(byte[] signature, byte[] data, String algorithmName) throws KeyException;
}
