package RenvaLin;

/**
 * Answers the driver's metadata calls for a connection from its result source;
 * a provider subclass may answer some of them more directly.
 */
public class MetaDataProvider {
  protected final Capabilities connection;
  protected final ResultSource delegate;

  public MetaDataProvider(Capabilities connection, ResultSource results) {
    this.connection = connection;
    this.delegate = results;
  }

  public NameList[] getCatalogs() throws Exception {
    return delegate.getCatalogs();
  }

  public Schema[] getSchemas(String catalog) throws Exception {
    return delegate.getSchemas(catalog);
  }

  public TableInfo[] getTables(String catalog, String schema, String filter, String[] tableTypes) throws Exception {
    return delegate.getTables(catalog, schema, filter, tableTypes);
  }

  public ColumnInfo[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception {
    return delegate.getColumns(catalog, schema, tableName, columnName);
  }

  public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception {
    return delegate.getPrimaryKeys(catalog, schema, tableName);
  }

  public IndexInfo[] getIndexInfo(String catalog, String schema, String tableName) throws Exception {
    return delegate.getIndexInfo(catalog, schema, tableName, 0);
  }

  public ProcedureInfo[] getProcedures(String catalog, String schema, String procName) throws Exception {
    return delegate.getProcedures(catalog, schema, procName);
  }

  public RowIdInfo[] getBestRowIdentifier(String catalog, String schema, String tableName) throws Exception {
    return delegate.getBestRowIdentifier(catalog, schema, tableName);
  }
}
