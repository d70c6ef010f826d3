package RenvaLin;

/**
 * A Sha3Digest with a size of 256 and a block size of 136.
 */
public class Sha3_256Digest extends Sha3Digest
{
	public Sha3_256Digest()
	{
		hashSizeValue = 256;
		blockSize = 136;
		initialize();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		Sha3_256Digest res = new Sha3_256Digest();
		copyTo(res);
		return res;
	}
}
