package RenvaLin;

/**
 * What the normalization and the checks of a statement know of the tables it names: their columns
 * and the views of the source, read through the result source of the connection (its metadata
 * calls). The connection's catalog and schema stand for the parts a name leaves out.
 */
public class Context2 {
  private final ResultSource source;
  private final ConnectionBase connection;

  public Context2(ResultSource source, ConnectionBase connection) {
    this.source = source;
    this.connection = connection;
  }

  public ResultSource getSource() {
    return source;
  }

  public ConnectionBase getConnection() {
    return connection;
  }

  /** The columns of the table; none when the source does not know it. */
  public ColumnInfo[] getTableColumns(String catalog, String schema, String table) throws Exception {
    if (source == null || StringUtil.isEmpty(table)) {
      return new ColumnInfo[0];
    }
    ColumnInfo[] columns = source.getColumns(catalog, schema, table, null);
    return columns == null ? new ColumnInfo[0] : columns;
  }

  /** The tables (and views) of the source in the catalog and schema given (null: any). */
  public TableInfo[] getTables(String catalog, String schema) throws Exception {
    if (source == null) {
      return new TableInfo[0];
    }
    TableInfo[] tables = source.getTables(catalog, schema, null, null);
    return tables == null ? new TableInfo[0] : tables;
  }

  /** The views (tables of type VIEW) of the source with the name given. */
  public TableInfo[] getViews(String catalog, String schema, String table) throws Exception {
    if (source == null) {
      return new TableInfo[0];
    }
    TableInfo[] views = source.getTables(catalog, schema, table, new String[] { "VIEW" });
    return views == null ? new TableInfo[0] : views;
  }
}
