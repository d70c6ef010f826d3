package RenvaLin;

/**
 * A cursor over the cells of a table in a sheet. It walks the cells of bounds row by row (next), reads
 * the cell it stands on (getField, getRichText, getCellType) and writes it: a write is sent as events
 * (onAttribute with the type, onText with the value, a "formula" element around a formula) that the
 * cursors pass on to the ExcelSource holding the cells.
 */
public abstract class RowCursor {
    /** The cells the cursor walks, in its own row/column orientation. */
    public CellRange bounds;

    private int row = 0;
    private int col = 0;

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public void setRow(int row) throws ProviderException {
        this.row = row;
    }

    public void setCol(int col) throws ProviderException {
        this.col = col;
    }

    public void moveToRow(int row) throws ProviderException {
        setRow(row);
    }

    public void moveToColumn(int col) throws ProviderException {
        setCol(col);
    }

    /**
     * Moves to the next cell: the next column, or the first column of the next row after the last one.
     * Returns false when the cursor has passed the last row.
     */
    public boolean next() throws ProviderException {
        int c = col + 1;
        int r = row;
        if (c > bounds.lastColumn) {
            c = bounds.firstColumn;
            r++;
        }
        setCol(c);
        setRow(r);
        return r <= bounds.lastRow;
    }

    /** The value of the current cell, formatted as the type ("string", "double", "datetime", "bool"; null: the cell's own). */
    public abstract String getField(String type) throws ProviderException;

    /** The rich text of the current cell, or its value when it is plain. */
    public abstract String getRichText() throws ProviderException;

    /** The type name of the current cell ("string", "double", "datetime", "bool"). */
    public abstract String getCellType() throws ProviderException;

    /** True when the table has no data rows yet. */
    public abstract boolean isEmpty();

    /** Inserts count empty rows at row. */
    public abstract void insertRows(int row, int count) throws ProviderException;

    /** Deletes count rows from row on. */
    public abstract void deleteRows(int row, int count) throws ProviderException;

    public void setType(String type) throws ProviderException {
        onAttribute(type);
    }

    public void setValue(String value) throws ProviderException {
        onText(value);
    }

    public void setFormula(String formula) throws ProviderException {
        onElementStart("formula");
        onText(formula);
        onElementEnd("formula");
    }

    // Write events; the cursors over a source pass them on to it.
    public void onElementStart(String path) throws ProviderException {
    }

    public void onElementEnd(String path) throws ProviderException {
    }

    public void onText(String text) throws ProviderException {
    }

    public void onAttribute(String attribute) throws ProviderException {
    }
}
