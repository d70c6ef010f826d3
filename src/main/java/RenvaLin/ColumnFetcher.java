package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom layer of a provider's result source: answers the metadata calls
 * by running the provider's operations (LISTTABLES, LISTCOLUMNS) and turning
 * the records they push into tables and columns; reads tables (SELECT) and
 * appends the rows of an INSERT (EXECUTEOPERATION AppendRow).
 */
class ColumnFetcher extends AbstractWrapper {
  private static final String LIST_TABLES = "RSSBUS.EXCELADOOPS.LISTTABLES";
  private static final String LIST_COLUMNS = "RSSBUS.EXCELADOOPS.LISTCOLUMNS";
  private static final String SELECT = "RSSBUS.EXCELADOOPS.SELECT";
  private static final String EXECUTE = "RSSBUS.EXCELADOOPS.EXECUTEOPERATION";

  public ColumnFetcher(ConnectionBase connection, ResultSource next) {
    super(connection, next);
  }

  @Override
  public NameList[] getCatalogs() throws Exception {
    return new NameList[] { new NameList(connection.getCatalog(), null) };
  }

  @Override
  public Schema[] getSchemas(String catalogName) throws Exception {
    return new Schema[] { new Schema(connection.getCatalog(), connection.getSchema(), null) };
  }

  /** The provider's stored procedures whose name matches the pattern (SQL LIKE, null for all): CreateSchema. */
  @Override
  public ProcedureInfo[] getProcedures(String catalogName, String schemaName, String procName) throws Exception {
    ProcedureInfo createSchema = CreateSchemaOperation.describe(connection.getCatalog(), connection.getSchema());
    if (procName != null && !StringUtil.matches(procName, createSchema.getName())) {
      return new ProcedureInfo[0];
    }
    return new ProcedureInfo[] { createSchema };
  }

  /** The tables whose name matches the pattern (SQL LIKE, null for all) and whose type is one of those given. */
  @Override
  public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes)
      throws Exception {
    AttributeReader input = new AttributeReader();
    if (!StringUtil.isEmpty(tableName) && tableName.indexOf('%') < 0 && tableName.indexOf('_') < 0) {
      input.set("TableName", tableName);
    }
    List<TableInfo> tables = new ArrayList<TableInfo>();
    for (AttributeReader item : connection.runOperation(LIST_TABLES, input, null)) {
      String name = item.get("TableName");
      if (StringUtil.isEmpty(name)) {
        continue;
      }
      String type = StringUtil.isEmpty(item.get("TableType")) ? "TABLE" : item.get("TableType");
      if (!StringUtil.isEmpty(tableName) && !StringUtil.matches(tableName, name)) {
        continue;
      }
      if (tableTypes != null && !StringUtil.contains(tableTypes, type, true)) {
        continue;
      }
      tables.add(new TableInfo(connection.getCatalog(), connection.getSchema(), name, type, item.get("Description"), item));
    }
    return tables.toArray(new TableInfo[0]);
  }

  /** The columns of a table whose name matches the pattern (SQL LIKE, null for all). */
  @Override
  public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnFilter)
      throws Exception {
    AttributeReader input = new AttributeReader();
    input.set("Table", tableName);
    input.set("TableName", tableName);
    ColumnInfo[] all = toColumns(tableName, connection.runOperation(LIST_COLUMNS, input, null), true);
    if (StringUtil.isEmpty(columnFilter)) {
      return all;
    }
    List<ColumnInfo> matching = new ArrayList<ColumnInfo>();
    for (ColumnInfo c : all) {
      if (StringUtil.matches(columnFilter, c.getName())) {
        matching.add(c);
      }
    }
    return matching.toArray(new ColumnInfo[0]);
  }

  @Override
  public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
    List<PrimaryKeyInfo> keys = new ArrayList<PrimaryKeyInfo>();
    for (ColumnInfo c : getColumns(catalogName, schemaName, tableName, null)) {
      if (c.isPrimaryKey()) {
        keys.add(new PrimaryKeyInfo(c.getCatalog(), c.getSchema(), tableName, c.getName(), keys.size() + 1,
            "PK_" + tableName));
      }
    }
    return keys.toArray(new PrimaryKeyInfo[0]);
  }

  @Override
  public IndexInfo[] getIndexInfo(String catalogName, String schemaName, String tableName, int metaDataType)
      throws Exception {
    List<IndexInfo> keys = new ArrayList<IndexInfo>();
    for (PrimaryKeyInfo k : getPrimaryKeys(catalogName, schemaName, tableName)) {
      keys.add(new IndexInfo(k.getCatalogName(), k.getSchemaName(), tableName, k.getColumnName(),
          k.getPrimaryKeyName(), null, null, null, null, null));
    }
    return keys.toArray(new IndexInfo[0]);
  }

  @Override
  public RowIdInfo[] getBestRowIdentifier(String catalogName, String schemaName, String tableName)
      throws Exception {
    List<RowIdInfo> ids = new ArrayList<RowIdInfo>();
    for (ColumnInfo c : getColumns(catalogName, schemaName, tableName, null)) {
      if (c.isPrimaryKey()) {
        ids.add(new RowIdInfo(c.getName(), c.getType()));
      }
    }
    return ids.toArray(new RowIdInfo[0]);
  }

  /** Prepares the read of a table (the selector's statement: SELECT ... FROM table). */
  @Override
  public Row prepare(Selector selector) throws Exception {
    return CompiledExpression.compile(selector);
  }

  /**
   * Reads the rows of the table of a prepared read with the SELECT operation (which the statement
   * is given as the query, for what it passes down: LIMIT). The records it pushes are keyed by the
   * columns' internal names (InternalColumnName: the column letters, RowId); each row gives the
   * values of the table's columns as the text the sheet holds.
   */
  @Override
  public EvalRow execute(Row row, FieldSpec fields, int index) throws Exception {
    if (row.getStatement().getNode() instanceof InsertStatement) {
      return insert((InsertStatement) row.getStatement().getNode(), fields);
    }
    AbstractBlockState statement = row.getStatement().getStatement();
    QualifiedName name = statement == null ? null : statement.getTableName();
    if (name == null || StringUtil.isEmpty(name.getTable())) {
      throw new ProviderException("ExecutionException", Messages.format("The statement {0} reads no table.", row.getStatement()));
    }
    String table = name.getTable();
    ColumnInfo[] columns = connection.listColumns(name.getCatalog(), name.getSchema(), table);
    if (columns == null || columns.length == 0) {
      throw new ProviderException("ExecutionException", Messages.format("The table [{0}] does not exist.", table));
    }
    AttributeReader input = new AttributeReader();
    input.set("Table", table);
    input.set("TableName", table);
    List<Object[]> rows = new ArrayList<Object[]>();
    String[] keys = new String[columns.length];
    for (int i = 0; i < columns.length; i++) {
      String internal = columns[i].getAttribute("internalcolumnname");
      keys[i] = StringUtil.isEmpty(internal) ? columns[i].getName() : internal;
    }
    for (AttributeReader record : connection.runOperation(SELECT, input, row.getStatement())) {
      Object[] values = new Object[columns.length];
      for (int i = 0; i < columns.length; i++) {
        values[i] = record.get(keys[i]);
      }
      rows.add(values);
    }
    return new DefaultOutcome(connection, rows, columns);
  }

  /**
   * Runs an INSERT: each row of VALUES is appended by the EXECUTEOPERATION operation (AppendRow),
   * which reads the values of the statement as constants, so the values that are not (function
   * calls, arithmetic) are evaluated first, as SELECT gives them without a table (with the parameter
   * values given). The result is the
   * number of rows inserted; the RowId of the last row is kept as the last result.
   */
  private EvalRow insert(InsertStatement statement, FieldSpec fields) throws Exception {
    InsertStatement copy = (InsertStatement) statement.clone();
    ColumnList<ColumnList<Column>> rows = copy.getRows();
    ColumnList<Column> select = new ColumnList<Column>();
    List<ColumnAssignment> computed = new ArrayList<ColumnAssignment>();
    for (ColumnList<Column> values : rows) {
      for (Column c : values) {
        ColumnAssignment a = (ColumnAssignment) c;
        if (a.getExpression() != null && !a.getExpression().isConstant()) {
          select.add(new ExpressionColumn(a.getExpression()));
          computed.add(a);
        }
      }
    }
    if (!computed.isEmpty()) {
      EvalRow values = new StatementFactory().create(connection.getEngine(), new ArgumentList(new Formula(select, null))).execute(fields);
      try {
        values.next();
        ColumnInfo[] types = values.getColumns();
        for (int i = 0; i < computed.size(); i++) {
          computed.get(i).setExpression(ExecutableStatement.constant(values.getValue(i), types[i].getType()));
        }
      } finally {
        values.close();
      }
    }
    String table = copy.getTableName().getTable();
    List<AttributeReader> results = new ArrayList<AttributeReader>();
    for (ColumnList<Column> values : rows) {
      copy.setColumns(values);
      AttributeReader input = new AttributeReader();
      input.set("Table", table);
      input.set("TableName", table);
      input.set("operation", "AppendRow");
      results.addAll(connection.runOperation(EXECUTE, input, new ArgumentList(copy)));
    }
    return new ResultBuilder(connection, null).setUpdateCount(CommandStatement.record(connection, results)).build();
  }

  /**
   * The columns described by the records of a LISTCOLUMNS operation:
   * ColumnName, DataTypeName, IsKey, IsReadOnly, Description and the others
   * (InternalColumnName, ...) as attributes of the column.
   */
  public ColumnInfo[] toColumns(String tableName, List<AttributeReader> items, boolean includeHidden) {
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (AttributeReader item : items) {
      String name = item.get("ColumnName");
      if (StringUtil.isEmpty(name)) {
        continue;
      }
      boolean hidden = StringUtil.toBoolean(item.get("IsHidden"), false);
      if (hidden && !includeHidden) {
        continue;
      }
      int type = TypeResolver.fromTypeName(item.get("DataTypeName"));
      int[] sizes = TypeResolver.resolve(connection, type, toInteger(item.get("NumericPrecision")),
          toInteger(item.get("NumericScale")), toInteger(item.get("Length")), false);
      int precision = sizes[0], scale = sizes[1], length = sizes[2];
      boolean key = StringUtil.toBoolean(item.get("IsKey"), false);
      columns.add(new ColumnInfo(columns.size(), connection.getCatalog(), connection.getSchema(), tableName, tableName,
          name, name, type, 0, length, precision, scale, key, false, false, !key, StringUtil.toBoolean(item.get("IsReadOnly"), false),
          hidden, false, null, item.get("Description"), item));
    }
    return columns.toArray(new ColumnInfo[0]);
  }

  private static Integer toInteger(String value) {
    return StringUtil.isEmpty(value) ? null : Integer.valueOf(StringUtil.toInt(value, 0));
  }
}
