package RenvaLin;

import java.util.Hashtable;

/**
 * The context the types of a statement's expressions are resolved in before it runs: a column is
 * looked up in the cached metadata of its table (by the name or alias the statement knows the table
 * by, the statement's own table for an unqualified one), and calls are compiled with the
 * connection's functions.
 */
class SchemaEvalContext extends EvalContext {
  private final Capabilities capabilities;
  private final Node statement;
  private final QualifiedName defaultTable;
  private final Hashtable<String, TableInfo2> tables;

  public SchemaEvalContext(Capabilities capabilities, Node statement, QualifiedName defaultTable,
      Hashtable<String, TableInfo2> tables) {
    this.capabilities = capabilities;
    this.statement = statement;
    this.defaultTable = defaultTable;
    this.tables = tables == null ? new Hashtable<String, TableInfo2>() : tables;
  }

  @Override
  public FunctionDefinition compile(FunctionCall call) throws Exception {
    return capabilities.getCompiler(statement).compile(call);
  }

  @Override
  public ConnectionBase getDatabase() {
    return capabilities instanceof ConnectionBase ? (ConnectionBase) capabilities : null;
  }

  @Override
  public ColumnInfo resolveColumn(Column column) throws Exception {
    QualifiedName table = column.getTable() != null ? column.getTable() : defaultTable;
    if (table == null) {
      return null;
    }
    QualifiedName known = statement == null ? null : statement.findTable(table.getTable());
    String key = (known != null ? known.getTable() : table.getTable()).toLowerCase();
    TableInfo2 info = tables.get(key);
    if (info == null && known != null && known.hasAlias()) {
      info = tables.get(known.getAlias().toLowerCase());
    }
    return info == null ? null : info.getColumn(column.getName());
  }
}
