package RenvaLin;

import java.util.Arrays;
import java.util.Vector;

/**
 * RangeReference holds a reference to a range of cells. 
 */
public class RangeReference
{
	/**
	 * The range that is referenced.
	 */
	private CellRange2 range;
	
	/**
	 * This can hold an array of data for array references.
	 */
	private Object[][] data;
	
	/**
	 * The spread sheet cells to be used when evaluating functions whose arguments 
	 * contains unevaluated formulas.
	 */
	private SpreadSheet cache;
	
	/**
	 * Constructor.
	 * 
	 * @param range
	 * 		The range to reference to.
	 * @param cache
	 * 		The spread sheet cells to read from.
	 */
	public RangeReference(CellRange2 range, SpreadSheet cache)
	{
		this.range = range;
		this.cache = cache;
	}
	
	/**
	 * The spread sheet cells to be used when evaluating functions whose arguments 
	 * contains unevaluated formulas.
	 * @return 
	 * 		The spread sheet cells to be used when evaluating functions whose arguments 
	 * contains unevaluated formulas.
	 */
	public SpreadSheet getCache()
	{
		return cache;
	}
	
	/**
	 * Constructor
	 * @param data
	 * 		The data to set as array.
	 */
	public RangeReference(Object[][] data)
	{
		this.data = data;
	}
	
	/**
	 * Gets the cell values of the range referenced to by this 
	 * object as an array.
	 * 
	 * @param skipEmpty
	 * 		If true, cells without a value are left out of the array 
	 * that's returned.
	 * @return
	 * 		The cell values of the range referenced to by this 
	 * object.
	 */
	public Object[] getValues(boolean skipEmpty)
	{
		Vector retList = new Vector();
		// Array data wins when it has rows; an empty array falls to the range branch, which needs
		// range and cache.
		if (this.data != null && this.data.length > 0)
		{
			// Rows are flattened in row order; skipEmpty does not apply here, so null entries are
			// kept.
			for (Object[] row : this.data)
				retList.addAll(Arrays.asList(row));		
		}
		else
		{
			// Bounds are inclusive on both ends, and cells are walked row by row.
			for (int row = range.getFirstRow(); row <= range.getLastRow(); ++row)
			{
				for (int col = range.getFirstColumn(); col <= range.getLastColumn(); ++col)
				{
					SpreadSheet.Cell cell = cache.getOrCreateCell(range.getSheet(), row, col, false);
					if (cell != null && cell.hasFormula())
					{
						// Formula cells are evaluated; a SENTINEL result is dropped whatever
						// skipEmpty says, any other result is kept even when null.
						Object value = cell.evaluate();
						if (value != FormulaValue.SENTINEL)
							retList.add(value);
					}
					else
					{
						// Cells without a formula read their value from the context; null counts
						// as empty.
						Object valObj = this.cache.context.getValue(range.getSheet(), row, col);
						if (valObj != null || !skipEmpty)
							retList.add(valObj);
					}
				}
			}
		}
		return retList.toArray();
	}

	/**
	 * Gets the number of rows that are referenced to.
	 * 
	 * @return
	 * 		The number of rows that are referenced to.
	 */
	public int getRowCount()
	{
		// Inclusive bounds: rows 2..5 give 4.
		if (range != null)
			return range.getLastRow() - range.getFirstRow() + 1;
		else if (this.data != null)
			return this.data.length;
		else
			return 0;
	}

	/**
	 * Gets the number of columns that are referenced to.
	 * 
	 * @return
	 * 		The number of columns that are referenced to.
	 */
	public int getColumnCount()
	{
		if (range != null)
			return range.getLastColumn() - range.getFirstColumn() + 1;
		else if (this.data != null && this.data.length > 0)
			return this.data[0].length;
		else
			return 0;
	}
	
	/**
	 * Gets if this reference references to an array of 
	 * data instead of a CellRange2.
	 * @return
	 * 		If this reference references to an array of 
	 * data instead of a CellRange2.
	 */
	public boolean hasArrayData()
	{
		// True even for an empty array, although getValues then reads the range.
		return this.data != null;
	}
	
	CellRange2 getRange()
	{
		return range;
	}
}
