package RenvaLin;

/**
 * How the rows of a sheet are read by a cursor: the condition they must meet (null for all), the
 * rows read ahead at a time, the rows skipped at the start (offset) and after the header (skipRows),
 * the most rows given (-1 for all) and the number of header rows.
 */
class QueryOptions {
  public Object criteria;
  public int fetchSize = 100;
  public int offset;
  public int skipRows;
  public int maxRows = -1;
  public int headerRowCount = 1;
}
