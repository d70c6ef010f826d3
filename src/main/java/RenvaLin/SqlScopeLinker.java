package RenvaLin;

/**
 * Checks the ON condition of a join: each column it names by a qualifier must belong to the table
 * joined or to a table before it in FROM (SqlQueryChecker's rules for qualifiers).
 */
class SqlScopeLinker implements QueryVisitor {
  private final ColumnList<QualifiedName> before;
  private final ColumnList<QualifiedName> joined;

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public SqlScopeLinker(ColumnList before, ColumnList joined) {
    this.before = before;
    this.joined = joined;
  }

  @Override
  public void visitColumn(Column column) throws Exception {
    if (column instanceof ColumnDef) {
      SqlQueryChecker.checkColumnQualifier(column, joined, before);
    }
  }

  /** A table of FROM must be known by a name that can name a table (its alias, else its name). */
  public static void checkTable(QualifiedName table) throws ProviderException {
    if (table == null) {
      return;
    }
    String name = table.hasAlias() ? table.getAlias() : table.getTable();
    if (!NameResolver2.isValid(name)) {
      throw Messages.create("SqlQueryChecker", "The table name '{0}' is not valid.", new Object[] { String.valueOf(name) });
    }
  }
}
