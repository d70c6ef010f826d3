package RenvaLin;

/**
 * A cursor that passes every call on to the cursor it wraps (delegate); subclasses change what they need.
 */
class RowWrapper implements EvalRow {
    protected EvalRow delegate;

    protected RowWrapper(EvalRow row) {
        this.delegate = row;
    }

    public boolean next() throws Exception {
        return delegate.next();
    }

    public Object getValue(int index) throws Exception {
        return delegate.getValue(index);
    }

    public ColumnInfo[] getColumns() throws Exception {
        return delegate.getColumns();
    }

    public void close() throws Exception {
        delegate.close();
    }

    public boolean previous() throws Exception {
        return delegate.previous();
    }

    public boolean moveTo(int row) throws Exception {
        return delegate.moveTo(row);
    }

    public boolean absolute(int index) throws Exception {
        return delegate.absolute(index);
    }

    public boolean isAfterLast() throws Exception {
        return delegate.isAfterLast();
    }

    public int getRowIndex() throws Exception {
        return delegate.getRowIndex();
    }

    public int getRowCount() throws Exception {
        return delegate.getRowCount();
    }

    public int getColumnCount() {
        try {
            return delegate.getColumnCount();
        } catch (Exception e) {
            return 0;
        }
    }

    public Object getValueAt(int row, int column) throws Exception {
        return delegate.getValueAt(row, column);
    }

    public int getUpdateCount() throws Exception {
        return delegate.getUpdateCount();
    }

    public void setHolder(ConnectionHolder holder) {
        delegate.setHolder(holder);
    }

    public void setSource(ResultSource source) {
        delegate.setSource(source);
    }

    public void setCallback(RowCallback callbacks) {
        delegate.setCallback(callbacks);
    }
}
