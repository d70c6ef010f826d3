/*
 * Sets a 384-bit output and a 104-byte block before initialize runs; clone copies the state
 * through copyTo into a fresh instance.
 */
package RenvaLin;

public class Sha3_384Digest extends Sha3Digest
{
    public Sha3_384Digest() {
        this.hashSizeValue = 384;
        this.blockSize = 104;
        this.initialize();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        final Sha3_384Digest copy = new Sha3_384Digest();
        super.copyTo(copy);
        return copy;
    }
}
