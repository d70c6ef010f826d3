/*
 * Wraps an optional EvalRow and forwards each call to it when present. With no delegate, each call
 * returns a neutral value instead: false, an empty column array, null, 0, or nothing at all. The
 * row index is fixed at construction and is never taken from the delegate.
 */
package RenvaLin;

public class DelegatingResultCursor implements EvalRow {
    private EvalRow delegate = null;
    /**
     * Returned as-is by getRowIndex, even after next or absolute move the delegate.
     */
    private int rowIndex = -1;

    public DelegatingResultCursor(int rowIndex, EvalRow delegate) {
        this.rowIndex = rowIndex;
        this.delegate = delegate;
    }

    @Override
    public boolean next() throws Exception {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.next();
    }

    @Override
    public boolean isAfterLast() throws Exception {
        // With no delegate the cursor reports false both for next and for being past the end.
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.isAfterLast();
    }

    @Override
    public boolean absolute(int index) throws Exception {
        if (this.delegate == null) {
            return false;
        }
        return this.delegate.absolute(index);
    }

    @Override
    public void close() throws Exception {
        if (this.delegate != null) {
            this.delegate.close();
        }
    }

    @Override
    public ColumnInfo[] getColumns() throws Exception {
        if (this.delegate == null) {
            return new ColumnInfo[0];
        }
        return this.delegate.getColumns();
    }

    @Override
    public Object getValue(int index) throws Exception {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.getValue(index);
    }

    /**
     * The row index argument goes straight to the delegate and does not use this cursor's own
     * rowIndex.
     */
    @Override
    public Object getValueAt(int rowIndex, int colIndex) throws Exception {
        if (this.delegate == null) {
            return null;
        }
        return this.delegate.getValueAt(rowIndex, colIndex);
    }

    @Override
    public int getRowIndex() throws Exception {
        return this.rowIndex;
    }

    @Override
    public int getColumnCount() {
        if (this.delegate == null) {
            return 0;
        }
        return this.delegate.getColumnCount();
    }

    @Override
    public void setHolder(ConnectionHolder holder) {
        if (this.delegate != null) {
            this.delegate.setHolder(holder);
        }
    }
}
