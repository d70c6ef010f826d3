package RenvaLin;

/**
 * The cell values of a worksheet, as text. A rich (shared string) value is stored as its text, and the
 * FontSpec with its runs is kept beside it. The row and column counts are the sheet's limits.
 */
public class CellTable extends SparseGrid {
    private SparseGrid richValues = new SparseGrid();

    public Object getValue(int row, int column) {
        return getCell(row, column);
    }

    /** The rich text of a cell, or null when its value is plain text. */
    public FontSpec getRichValue(int row, int column) {
        return (FontSpec) richValues.getCell(row, column);
    }

    public void setValue(int row, int column, String value) {
        setCell(row, column, value);
        if (richValues.getCell(row, column) != null)
            richValues.setCell(row, column, null);
    }

    public void setValue(int row, int column, Object value) {
        if (value instanceof FontSpec) {
            setCell(row, column, ((FontSpec) value).value);
            richValues.setCell(row, column, value);
        } else {
            setValue(row, column, value == null ? null : value.toString());
        }
    }

    public boolean hasRow(int row) {
        return !isRowEmpty(row);
    }

    public int getRowCount() {
        return getMaxRows();
    }

    public int getColumnCount() {
        return getMaxColumns();
    }

    public void setRowCount(int count) {
        setMaxRows(count);
        richValues.setMaxRows(count);
    }

    public void setColumnCount(int count) {
        setMaxColumns(count);
        richValues.setMaxColumns(count);
    }

    public void clear() {
        super.clear();
        if (richValues != null)
            richValues.clear();
    }

    public void insertRows(int row, int count) {
        super.insertRows(row, count);
        richValues.insertRows(row, count);
    }

    public void deleteRows(int row, int count) {
        super.deleteRows(row, count);
        richValues.deleteRows(row, count);
    }

    public void insertColumns(int column, int count) {
        super.insertColumns(column, count);
        richValues.insertColumns(column, count);
    }

    public void deleteColumns(int column, int count) {
        super.deleteColumns(column, count);
        richValues.deleteColumns(column, count);
    }

    /** The values as text: the cells of a row separated by tabs, the rows by line breaks. */
    public String getText() {
        StringBuffer sb = new StringBuffer();
        int[] row = { 0 };
        int[] column = { 0 };
        Object[] value = { null };
        int lastRow = -1;
        int lastColumn = -1;
        resetIterator();
        while (nextCell(row, column, value)) {
            if (lastRow >= 0 && row[0] != lastRow) {
                for (int r = lastRow; r < row[0]; r++)
                    sb.append("\r\n");
                lastColumn = -1;
            }
            for (int c = lastColumn < 0 ? 0 : lastColumn; c < column[0]; c++)
                sb.append('\t');
            sb.append(value[0]);
            lastRow = row[0];
            lastColumn = column[0];
        }
        return sb.toString();
    }
}
