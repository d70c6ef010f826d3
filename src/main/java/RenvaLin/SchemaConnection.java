package RenvaLin;

/**
 * A database of the MySQL-protocol server: the workbook's connection as ConnectionWrapper2 serves it,
 * under the database's name, or the virtual INFORMATION_SCHEMA (a result source of its own that the
 * SQL engine runs the statements over). Tables qualified by the database's name are read as the
 * source's own tables (transform).
 */
class SchemaConnection extends ConnectionWrapper2 {
  private final ConnectionBase connection;
  private final ResultSource source;

  /** The database of the name over the source, or over the connection's workbook when source is null. */
  public SchemaConnection(String database, ConnectionBase connection, ResultSource source) {
    super(connection, database, connection.getUserConnectionId());
    this.connection = connection;
    this.source = source;
  }

  /** The workbook of the connection as the database of the name. */
  public static SchemaConnection of(String database, ConnectionBase connection) {
    return new SchemaConnection(database, connection, null);
  }

  /** The connection belongs to the provider connection that opened it, which closes it. */
  @Override
  public void close() throws Exception {
  }

  @Override
  protected SqlEngine getEngine() {
    return source == null ? super.getEngine() : new SqlEngine(connection, source);
  }

  @Override
  public TableInfo[] getTables(String catalog, String schema, String table) throws Exception {
    return source == null ? super.getTables(catalog, schema, table) : source.getTables(catalog, schema, table, null);
  }

  @Override
  public TableInfo[] getViews(String catalog, String schema, String table) throws Exception {
    return source == null ? super.getViews(catalog, schema, table) : new TableInfo[0];
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    return source == null ? super.getColumns(catalog, schema, table) : source.getColumns(catalog, schema, table, null);
  }

  @Override
  public PrivilegeInfo[] getProcedures(String catalog, String schema) throws Exception {
    return source == null ? super.getProcedures(catalog, schema) : new PrivilegeInfo[0];
  }

  @Override
  public RowIdInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    return source == null ? super.getProcedureParameters(catalog, schema, procedure) : new RowIdInfo[0];
  }

  /** The statement with the tables qualified by this database's name read as unqualified tables. */
  @Override
  public ArgumentList transform(ArgumentList statement, FieldSpec parameters) throws Exception {
    Node node = statement.getNode();
    if (node instanceof Formula) {
      ColumnList<QualifiedName> tables = ((Formula) node).getOperands();
      for (int i = 0; tables != null && i < tables.size(); i++) {
        QualifiedName t = tables.get(i);
        if (t.getQuery() == null && StringUtil.equalsIgnoreCase(t.getSchema(), getContext())) {
          QualifiedName local = new QualifiedName(null, null, t.getTable(), t.getAlias());
          local.setJoin(t.getJoin());
          tables.set(i, local);
        }
      }
    } else if (node != null && node.getTableName() != null
        && StringUtil.equalsIgnoreCase(node.getTableName().getSchema(), getContext())) {
      node.setTableName(new QualifiedName(node.getTableName().getTable()));
    }
    return statement;
  }
}
