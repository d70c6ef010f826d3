package RenvaLin;

/**
 * Collects the tables a statement names in FROM into a list, as its policy says: a table alone or
 * with the tables joined to it.
 */
class SqlTableCollector {
  private final ColumnList<QualifiedName> tables;
  private final SqlCollectionPolicy policy;

  @SuppressWarnings({ "rawtypes", "unchecked" })
  public SqlTableCollector(ColumnList tables, SqlCollectionPolicy policy) {
    this.tables = tables;
    this.policy = policy == null ? new SqlCollectionPolicy() : policy;
  }

  /** Adds the table (and, by the policy, the tables joined to it). */
  public void collect(QualifiedName table) {
    for (QualifiedName t = table; t != null; t = policy.followsJoins() && t.hasJoin() ? t.getJoin().getTable() : null) {
      tables.add(t);
    }
  }

  public ColumnList<QualifiedName> getTables() {
    return tables;
  }
}
