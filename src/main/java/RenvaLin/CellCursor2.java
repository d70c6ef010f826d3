package RenvaLin;

/**
 * The cursor of a horizontal table: its rows are the columns of the sheet and its columns the rows, so
 * that a field is a sheet row and a record a sheet column.
 */
public class CellCursor2 extends RowCursor {
    private ExcelSource store;

    public CellCursor2(ExcelSource store, CellRange range) throws ProviderException {
        this.store = store;
        bounds = new CellRange(range.firstColumn, range.firstRow, range.lastColumn, range.lastRow, range.type);
        setCol(bounds.firstColumn);
        setRow(bounds.firstRow);
    }

    public void setRow(int row) throws ProviderException {
        super.setRow(row);
        store.setCol(row);
    }

    public void setCol(int col) throws ProviderException {
        super.setCol(col);
        store.setRow(col);
    }

    public String getField(String type) throws ProviderException {
        return store.getField(type);
    }

    public String getRichText() throws ProviderException {
        return store.getRichText();
    }

    public String getCellType() throws ProviderException {
        return store.getCellType();
    }

    public boolean isEmpty() {
        return false;
    }

    /** Inserts sheet columns: the records of a horizontal table. */
    public void insertRows(int row, int count) throws ProviderException {
        store.insertColumns(row, count);
    }

    public void deleteRows(int row, int count) throws ProviderException {
        store.deleteColumns(row, count);
    }

    public void onElementStart(String path) throws ProviderException {
        store.onElementStart(path);
    }

    public void onElementEnd(String path) throws ProviderException {
        store.onElementEnd(path);
    }

    public void onText(String text) throws ProviderException {
        store.onText(text);
    }

    public void onAttribute(String attribute) throws ProviderException {
        store.onAttribute(attribute);
    }
}
