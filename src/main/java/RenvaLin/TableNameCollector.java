package RenvaLin;

/**
 * The tables a FROM list names: each table and the tables joined to it, in the order written
 * (derived tables, which have no name in the source, left out).
 */
final class TableNameCollector {
  private TableNameCollector() {
  }

  public static ColumnList<QualifiedName> collect(ColumnList<QualifiedName> from) {
    SqlTableCollector collector = new SqlTableCollector(new ColumnList<QualifiedName>(), new SqlCollectionPolicy() {
      @Override
      public boolean followsJoins() {
        return true;
      }
    });
    for (int i = 0; from != null && i < from.size(); i++) {
      collector.collect(from.get(i));
    }
    ColumnList<QualifiedName> tables = new ColumnList<QualifiedName>();
    for (QualifiedName t : collector.getTables()) {
      if (t.getQuery() == null && !StringUtil.isEmpty(t.getTable())) {
        tables.add(t);
      }
    }
    return tables;
  }
}
