package RenvaLin;

/**
 * The SQL the engine writes for the statements it builds (InsertCommand): names quoted as its
 * parser reads them, statements as their text.
 */
class Dialect {
  private static final Dialect INSTANCE = new Dialect();

  public static Dialect getInstance() {
    return INSTANCE;
  }

  /** The names of the columns, quoted where needed, separated by commas. */
  public String formatColumns(ColumnList<Column> columns) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; columns != null && i < columns.size(); i++) {
      sb.append(i == 0 ? "" : ", ").append(NameResolver2.quote(columns.get(i).getName()));
    }
    return sb.toString();
  }

  /** The table name as SQL. */
  public String quoteTableName(QualifiedName table) {
    return NameResolver2.tableText(table);
  }

  /** A table-valued function applied to a table as SQL: name(arguments) [AS alias] [WITH (columns)]. */
  public String toSql(TableRef table) {
    StringBuilder sb = new StringBuilder(String.valueOf(table.getFunction()));
    if (!StringUtil.isEmpty(table.getAlias())) {
      sb.append(" AS ").append(NameResolver2.quote(table.getAlias()));
    }
    if (!table.getColumns().isEmpty()) {
      sb.append(" WITH (").append(StatementNode.join(table.getColumns())).append(')');
    }
    return sb.toString();
  }

  /** The statement as SQL text. */
  public String toSql(Node node) {
    return String.valueOf(node);
  }
}
