package RenvaLin;

public class Sha384Digest extends Sha3Digest
{
    public Sha384Digest() {
        this.hashSizeValue = 384;
        this.blockSize = 104;
        this.initialize();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        final Sha384Digest copy = new Sha384Digest();
        super.copyTo(copy);
        return copy;
    }
}
