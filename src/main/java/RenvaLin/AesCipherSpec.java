/*
 * Configures a block cipher spec with a 128-bit block and IV and a 256-bit default key, and builds
 * encryptors and decryptors from the spec's mode, padding mode and block size.
 */
package RenvaLin;

public class AesCipherSpec extends SymmetricCipherSpec
{
    public AesCipherSpec() {
        // Keys may run from 128 to 256 bits in steps of 8, while the block size is fixed at 128.
        this.keySizes = new ValueRange[] { new ValueRange(128, 256, 8) };
        this.blockSizes = new ValueRange[] { new ValueRange(128, 128, 0) };
        this.ivSize = 128;
        this.blockSize = 128;
        this.keySize = 256;
        super.mode = 1;
        super.paddingMode = 1;
    }
    
    @Override
    public Cipher2 createEncryptor(final byte[] iv, final byte[] key) throws KeyException {
        return new BlockEncryptor(iv, key, super.mode, super.paddingMode, this.blockSize);
    }
    
    @Override
    public Cipher2 createDecryptor(final byte[] iv, final byte[] key) throws KeyException {
        return new BlockDecryptor(iv, key, super.mode, super.paddingMode, this.blockSize);
    }
    
    @Override
    public void generateKey() throws KeyException {
        // keySize is in bits, so the default 256 yields 32 random bytes; the IV likewise gets 128
        // / 8 = 16 bytes.
        this.setKey(KeyUtil.randomBytes(this.keySize / 8));
    }
    
    @Override
    public void generateIv() throws KeyException {
        this.setIv(KeyUtil.randomBytes(this.ivSize / 8));
    }
    
    @Override
    public void setKey(final byte[] k) throws KeyException {
        super.setKey(k);
    }
}
