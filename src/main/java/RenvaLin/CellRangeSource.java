/*
 * Supplies a count and range text looked up by row and column index.
 */
package RenvaLin;

public interface CellRangeSource
{
	int getCount();

	String getRange(int rowIndex, int columnIndex) throws ProviderException;
}
