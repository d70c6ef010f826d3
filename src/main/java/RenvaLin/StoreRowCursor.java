package RenvaLin;

/**
 * Row cursor that mirrors its position and events into a data store.
 */
public class StoreRowCursor extends RowCursor {
    private ExcelSource store = null;

    /**
     * Constructor.
     *
     * @param ds The datastore to use as source for iteration.
     * @param s The starting position.
     */
    public StoreRowCursor(ExcelSource ds, CellRange s) throws ProviderException {
        store = ds;
        bounds = s;
        setCol(bounds.firstColumn);
        setRow(bounds.firstRow);
    }

    /**
     * Advance the cursor one row, and update the store's offset
     * information.
     */
    @Override
    public boolean next() throws ProviderException {
        boolean retval = super.next();
        store.setCol(getCol());
        store.setRow(getRow());
        return retval;
    }

    @Override
    public String getField(String name) throws ProviderException {
        return store.getField(name);
    }

    @Override
    public String getRichText() throws ProviderException {
        return store.getRichText();
    }

    @Override
    public String getCellType() throws ProviderException {
        return store.getCellType();
    }

    @Override
    public void setCol(int col) throws ProviderException {
        super.setCol(col);
        store.setCol(col);
    }

    @Override
    public void setRow(int row) throws ProviderException {
        super.setRow(row);
        store.setRow(row);
    }

    /**
     * Forwards element open event to the store.
     */
    @Override
    public void onElementStart(String path) throws ProviderException {
        super.onElementStart(path);
        store.onElementStart(path);
    }

    /**
     * Forwards element closure event to the store.
     */
    @Override
    public void onElementEnd(String path) throws ProviderException {
        super.onElementEnd(path);
        store.onElementEnd(path);
    }

    @Override
    public void onText(String text) throws ProviderException {
        super.onText(text);
        store.onText(text);
    }

    @Override
    public void onAttribute(String attribute) throws ProviderException {
        super.onAttribute(attribute);
        store.onAttribute(attribute);
    }

    /**
     * Forwards cell change event to the store.
     */
    @Override
    public void insertRows(int col, int row) throws ProviderException {
        store.insertRows(col, row);
    }

    /**
     * Forwards cell change event to the store.
     */
    @Override
    public void deleteRows(int col, int row) throws ProviderException {
        store.deleteRows(col, row);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
