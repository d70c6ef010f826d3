package RenvaLin;

/**
 * The result source of a connection: it registers the provider's operations
 * on the connection and hands the calls down the route of layers (retries,
 * caching, type conversion, the operations). It also reads single tables and
 * their columns for the driver's metadata.
 */
class ResultSourceImpl extends AbstractWrapper implements TableReader {
  private final ExcelDocFactory factory;

  public ResultSourceImpl(ConnectionBase connection, ResultSource route, ExcelDocFactory factory) {
    super(connection, route);
    this.factory = factory;
    connection.registerOperations(factory.getOperations());
  }

  /** The connection this source serves. */
  public ConnectionBase getConnection() {
    return connection;
  }

  public ExcelDocFactory getFactory() {
    return factory;
  }

  @Override
  public TableInfo getTable(String catalog, String schema, String table) throws Exception {
    for (TableInfo t : getTables(catalog, schema, null, null)) {
      if (t.getName().equalsIgnoreCase(table)) {
        return t;
      }
    }
    return null;
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    if (getTable(catalog, schema, table) == null) {
      return null;
    }
    return getColumns(catalog, schema, table, null);
  }
}
