package RenvaLin;

/**
 * A Table with a size of 256 and a block size of 136.
 */
public class ExtendedTable extends Table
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
