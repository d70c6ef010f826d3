/*
 * Reads only the rows of a named address range: a buffered cursor does the reading, reset moves it
 * to the range's first row, and advance stops once the range's row count is used up.
 */
package RenvaLin;

final class RowLimitIterator extends RowIterator
{
    private final AddressRule owner;
    private final BufferedRowCursor delegate;
    private int maxRows;
    private int startRow;
    private int rowCount;
    
    public RowLimitIterator(final AddressRule range, final QueryOptions result, final XlsxSheetReader openFile) throws Exception {
        super(range.name, result, openFile);
        this.maxRows = -1;
        this.startRow = 0;
        this.rowCount = 0;
        this.owner = range;
        // The cursor receives only the criteria; skipped rows are handled in reset.
        final QueryOptions range2 = new QueryOptions();
        range2.criteria = result.criteria;
        // A last row of -1 leaves maxRows at -1, meaning no limit, while rows 3 to 7 give 5.
        if (range.range.lastRow != -1) {
            this.maxRows = range.range.lastRow - range.range.firstRow + 1;
        }
        this.startRow = range.range.firstRow;
        this.delegate = new BufferedRowCursor(range.name, range2, openFile);
    }
    
    @Override
    public Object[] getValues() throws Exception {
        final Object[] row = this.delegate.getRow();
        if (this.owner.valid) {
            return row;
        }
        return row;
    }
    
    @Override
    public void setValues(final Object[] values) {
    }
    
    @Override
    public SheetMetaData getMetaData() {
        return this.delegate.getMetaData();
    }
    
    @Override
    public ColumnInfo[] getColumns() {
        return this.delegate.getColumns();
    }
    
    @Override
    public void reset() throws Exception {
        this.delegate.open();
        int headerRows = 1;
        if (this.delegate.getMetaData() != null) {
            headerRows = this.delegate.getMetaData().headerRowCount;
        }
        // Skips the rows between the header and the range start, assuming one header row when no
        // metadata exists; startRow 5 with one header row skips 4, stopping early at the end of
        // data.
        for (int skip = this.startRow - headerRows; skip > 0 && this.delegate.next(); --skip) {}
        if (super.options.skipRows > 0) {
            for (int count = super.options.skipRows; count > 0 && this.delegate.next(); --count) {}
        }
        this.rowCount = 0;
    }
    
    @Override
    public boolean advance() throws Exception {
        // The count rises before the test, so with maxRows 5 the sixth call returns false without
        // reading.
        ++this.rowCount;
        if (this.maxRows != -1 && this.rowCount > this.maxRows) {
            return false;
        }
        return this.delegate.next();
    }
    
    @Override
    public void close() throws Exception {
        this.delegate.close();
    }
}
