package RenvaLin;

/**
 * A public-key cipher: encrypt gives the blocks of the cipher text of a message, decrypt the message
 * of such blocks; the keys are set with setKeyParameters.
 */
abstract class AsymmetricCipher extends AsymmetricAlgorithmBase {
    public abstract byte[][] encrypt(byte[] rgb) throws KeyException;

    public abstract byte[] decrypt(byte[][] blocks) throws KeyException;

    public abstract void setKeyParameters(KeyParameters params) throws KeyException;
}
