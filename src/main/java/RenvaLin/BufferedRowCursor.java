/*
 * Cursor that reads sheet rows in batches. open hands this cursor to source.read and then skips
 * options.offset rows through next, while rows arrive through addRow. next serves the buffer and
 * refills it when it runs dry, getRow returns the current row, and close empties the buffer and
 * closes the source.
 */
package RenvaLin;

import java.util.ArrayList;

final class BufferedRowCursor
  extends RowCursor2
{
  private final ArrayList<Object[]> rows = new ArrayList();
  private int rowIndex = -1;
  
  public BufferedRowCursor(String sheetName, QueryOptions source, XlsxSheetReader readerConfig)
    throws Exception
  {
    super(sheetName, source, readerConfig);
  }
  
  @Override
  public Object[] getRow()
    throws Exception
  {
    return rows.get(rowIndex);
  }
  
  /**
   * Resets rowIndex to -1 so next lands on the new batch's first row; fetchNext is called until
   * fetchSize rows are buffered or it returns false.
   */
  private void fillBuffer()
    throws Exception
  {
    rowIndex = -1;
    rows.clear();
    while (rows.size() < options.fetchSize) {
      if (!source.fetchNext()) {
        break;
      }
    }
  }
  
  private void skipRows(int rowsToSkip)
    throws Exception
  {
    int skipped = 0;
    while ((skipped < rowsToSkip) && 
      (next())) {
      skipped++;
    }
  }
  
  @Override
  public void open()
    throws Exception
  {
    source.read(sheetName, this);
    skipRows(options.offset);
  }
  
  @Override
  public boolean next()
    throws Exception
  {
    // -1 means no limit; skipped rows also raise rowNumber, so subtracting offset leaves only the
    // rows returned to the caller.
    if ((options.maxRows != -1) && (rowNumber + 1 - options.offset >= options.maxRows)) {
      return false;
    }
    boolean hasData = rowIndex + 1 < rows.size();
    if (!hasData)
    {
      fillBuffer();
      hasData = rowIndex + 1 < rows.size();
    }
    if (hasData)
    {
      rowIndex += 1;
      rowNumber += 1;
    }
    return hasData;
  }
  
  @Override
  public void close()
    throws Exception
  {
    rows.clear();
    source.close();
  }
  
  @Override
  public void addRow(Object[] row)
  {
    rows.add(row);
  }
}
