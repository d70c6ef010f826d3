package RenvaLin;

/**
 * Base of the public-key algorithms of BigInteger arithmetic (DSA, ElGamal): the key size in bits
 * and the sizes allowed.
 */
abstract class AsymmetricAlgorithmBase {
    protected ValueRange[] legalKeySizes = new ValueRange[0];
    protected int keySize;

    public int getKeySize() {
        return keySize;
    }

    /** Sets the size of the keys generated next; must be one of the legal sizes. */
    public void setKeySize(int bits) throws KeyException {
        if (!KeyUtil.isInRange(legalKeySizes, bits))
            KeyUtil.checkRanges(legalKeySizes);
        keySize = bits;
    }

    public ValueRange[] getLegalKeySizes() {
        return legalKeySizes;
    }
}
