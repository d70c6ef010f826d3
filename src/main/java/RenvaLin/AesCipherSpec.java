package RenvaLin;

public class AesCipherSpec extends DesSpecBase
{
    public AesCipherSpec() {
        this.legalKeySizes = new ValueRange[] { new ValueRange(128, 256, 8) };
        this.legalBlockSizes = new ValueRange[] { new ValueRange(128, 128, 0) };
        this.ivSize = 128;
        this.blockSize = 128;
        this.keySize = 256;
        super.mode = 1;
        super.padding = 1;
    }
    
    @Override
    public Cipher2 createEncryptor(final byte[] iv, final byte[] key) throws KeyException {
        return new EncryptTransform(iv, key, super.mode, super.padding, this.blockSize);
    }
    
    @Override
    public Cipher2 createDecryptor(final byte[] iv, final byte[] key) throws KeyException {
        return new DecryptTransform(iv, key, super.mode, super.padding, this.blockSize);
    }
    
    @Override
    public void setDefaultEncryptionKey() throws KeyException {
        this.setKey(KeyUtil.randomBytes(this.keySize / 8));
    }
    
    @Override
    public void setDefaultDecryptionKey() throws KeyException {
        this.setIV(KeyUtil.randomBytes(this.ivSize / 8));
    }
    
    @Override
    public void setKey(final byte[] k) throws KeyException {
        super.setKey(k);
    }
}
