package RenvaLin;

interface SheetWriter {
	void mergeCells(int firstRow, int firstColumn, int lastRow, int lastColumn);

	void startRow(int row);

	void endRow(int row);

	void writeCell(int row, int column, Object value, String format, String text);

	void setSheetName(int index, String name);
}
