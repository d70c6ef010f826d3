package RenvaLin;

import java.util.Hashtable;

/**
 * Keeps the table list and the columns of each table for the life of the
 * connection, so that metadata is read from the workbook once; reset() drops
 * them (after DDL or a retry).
 */
class CachingLayer extends AbstractWrapper {
  private final Hashtable<String, TableInfo[]> tables = new Hashtable<String, TableInfo[]>();
  private final Hashtable<String, ColumnInfo[]> columns = new Hashtable<String, ColumnInfo[]>();

  public CachingLayer(ConnectionBase connection, ResultSource next) {
    super(connection, next);
  }

  @Override
  public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes)
      throws Exception {
    String key = String.valueOf(tableName).toLowerCase() + "|"
        + (tableTypes == null ? "*" : String.join(",", tableTypes).toLowerCase());
    TableInfo[] cached = tables.get(key);
    if (cached == null) {
      cached = super.getTables(catalogName, schemaName, tableName, tableTypes);
      tables.put(key, cached);
    }
    return cached;
  }

  @Override
  public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnFilter)
      throws Exception {
    String key = String.valueOf(tableName).toLowerCase() + "|" + String.valueOf(columnFilter).toLowerCase();
    ColumnInfo[] cached = columns.get(key);
    if (cached == null) {
      cached = super.getColumns(catalogName, schemaName, tableName, columnFilter);
      columns.put(key, cached);
    }
    return cached;
  }

  @Override
  public void reset() throws Exception {
    tables.clear();
    columns.clear();
    super.reset();
  }
}
