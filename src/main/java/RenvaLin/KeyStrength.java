package RenvaLin;

/**
 * The AES key size of a WinZip AES entry, for deriving its keys: given as the strength code of the
 * entry (1, 2 or 3) or as the key size in bits (128, 192 or 256). The salt is half the key long.
 */
class KeyStrength extends CipherSpec {
    public KeyStrength(int strength) throws KeyException {
        super();
        int bits = strength <= 3 ? 64 + 64 * strength : strength;
        if (bits != 128 && bits != 192 && bits != 256)
            throw new KeyException("The AES key size must be 128, 192 or 256 bits.");
        this.keySize = bits;
    }

    /** The strength code written in the AES extra field: 1, 2 or 3. */
    public int getStrength() {
        return (keySize - 64) / 64;
    }
}
