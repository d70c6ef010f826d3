package RenvaLin;

/**
 * A Sha3Digest with a size of 256 and a block size of 136.
 */
public class ExtendedTable extends Sha3Digest
{
	public ExtendedTable()
	{
		hashSizeValue = 256;
		blockSize = 136;
		initialize();
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		ExtendedTable res = new ExtendedTable();
		copyTo(res);
		return res;
	}
}
