/*
 * Receiver for sheet output: the sheet's dimensions, markers for the start and end of each row,
 * cell values with their format and text, and column styles.
 */
package RenvaLin;

interface SheetWriter {
	void setDimension(int firstRow, int lastColumn, int lastRow, int firstColumn);

	void startRow(int row);

	void endRow(int row);

	void writeCell(int row, int column, Object value, String format, String text);

	void setColumnFormat(int column, String style);
}
