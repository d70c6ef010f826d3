package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * A database of the MySQL-protocol server: the tables, views and procedures of a result source (the
 * workbook's provider route, or the virtual INFORMATION_SCHEMA) and the statements the SQL engine
 * runs over it on the given connection. Tables qualified by the database's name are read as the
 * source's own tables.
 */
class SchemaConnection extends MetadataConnection {
  private final ConnectionBase connection;
  private final ResultSource source;

  public SchemaConnection(String database, ConnectionBase connection, ResultSource source) {
    super(database, connection.getUserConnectionId());
    this.connection = connection;
    this.source = source;
  }

  /** The workbook of the connection as the database of the name. */
  public static SchemaConnection of(String database, ConnectionBase connection) {
    return new SchemaConnection(database, connection, connection.getResultSource());
  }

  public ConnectionBase getConnection() {
    return connection;
  }

  /** Opens the connection when it is not open yet. */
  @Override
  public void open() throws Exception {
    if (connection.getResultSource() == null) {
      connection.open();
    }
  }

  /** The connection belongs to the provider connection that opened it, which closes it. */
  @Override
  public void close() throws Exception {
  }

  private SqlEngine engine() {
    return new SqlEngine(connection, source);
  }

  private TableInfo[] tables(String catalog, String schema, String table, boolean views) throws Exception {
    List<TableInfo> found = new ArrayList<TableInfo>();
    TableInfo[] all = source.getTables(catalog, schema, table, null);
    for (TableInfo t : all == null ? new TableInfo[0] : all) {
      if ("VIEW".equalsIgnoreCase(t.getTableType()) == views) {
        found.add(t);
      }
    }
    return found.toArray(new TableInfo[0]);
  }

  @Override
  public TableInfo[] getTables(String catalog, String schema, String table) throws Exception {
    return tables(catalog, schema, table, false);
  }

  @Override
  public TableInfo[] getViews(String catalog, String schema, String table) throws Exception {
    return tables(catalog, schema, table, true);
  }

  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception {
    ColumnInfo[] columns = source.getColumns(catalog, schema, table, null);
    return columns == null ? new ColumnInfo[0] : columns;
  }

  @Override
  public PrivilegeInfo[] getProcedures(String catalog, String schema) throws Exception {
    ProcedureInfo[] procedures = source.getProcedures(catalog, schema, null);
    List<PrivilegeInfo> found = new ArrayList<PrivilegeInfo>();
    for (ProcedureInfo p : procedures == null ? new ProcedureInfo[0] : procedures) {
      found.add(new PrivilegeInfo(p.getName(), "", p.getDescription()));
    }
    return found.toArray(new PrivilegeInfo[0]);
  }

  @Override
  public RowIdInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    ProcedureInfo[] procedures = source.getProcedures(catalog, schema, procedure);
    List<RowIdInfo> found = new ArrayList<RowIdInfo>();
    for (ProcedureInfo p : procedures == null ? new ProcedureInfo[0] : procedures) {
      if (p.getName().equalsIgnoreCase(procedure)) {
        for (ColumnInfo c : p.getParameters()) {
          found.add(new RowIdInfo(c.getName(), c.getType()));
        }
      }
    }
    return found.toArray(new RowIdInfo[0]);
  }

  /** Parses the statement once; its result columns are told when it runs. */
  @Override
  public PreparedQuery prepare(ArgumentList statement) throws Exception {
    ArgumentList transformed = transform(statement, null);
    Row row = engine().getRecord(new Selector(transformed, Selector.QUERY));
    PreparedQuery query = new PreparedQuery(transformed.getType() == StatementType.SELECT);
    query.setResult(row);
    int count = 0;
    for (FormulaValue2 p : transformed.getParameters()) {
      count = Math.max(count, p.getIndex());
    }
    QueryParameter[] parameters = new QueryParameter[count];
    for (int i = 0; i < count; i++) {
      parameters[i] = new QueryParameter(String.valueOf(i + 1), null);
    }
    query.setParameters(parameters);
    return query;
  }

  @Override
  public EvalRow executePrepared(PreparedQuery statement, FieldSpec parameters) throws Exception {
    return engine().getField((Row) statement.getResult(), parameters, 0);
  }

  @Override
  public EvalRow executeQuery(ArgumentList statement, FieldSpec parameters, int maxRows) throws Exception {
    Options options = new Options();
    options.setMaxRows(maxRows);
    SqlEngine engine = engine();
    Row row = engine.getRecord(new Selector(transform(statement, parameters), Selector.QUERY, options, null));
    return engine.getField(row, parameters, 0);
  }

  @Override
  public int executeUpdate(ArgumentList statement, FieldSpec parameters) throws Exception {
    EvalRow rows = executeQuery(statement, parameters, 0);
    try {
      return rows.getUpdateCount();
    } finally {
      rows.close();
    }
  }

  @Override
  public EvalRow executeSql(String sql, FieldSpec parameters) throws Exception {
    return executeQuery(ArgumentList.parse(sql), parameters, 0);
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
