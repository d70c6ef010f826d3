package RenvaLin;

/**
 * Rewrites a statement before it is sent on (to an outside database by a JdbcProvider, or
 * back into the engine): a copy of the statement whose select-list columns, column references
 * and table references pass through rewriteColumn, rewriteExpression, rewriteColumnRef and
 * rewriteReference. Subclasses override those to map functions and names (SqliteProvider:
 * INDEXOF to INSTR - 1, NOCASE comparisons).
 */
class QueryRewriter {
  protected JdbcProvider provider;
  protected boolean keepBrackets;
  protected boolean caseInsensitive;

  public QueryRewriter() {
  }

  public QueryRewriter(JdbcProvider provider, boolean keepBrackets, boolean caseInsensitive) {
    this.provider = provider;
    this.keepBrackets = keepBrackets;
    this.caseInsensitive = caseInsensitive;
  }

  /** A rewritten copy of the statement. */
  public ArgumentList rewrite(ArgumentList args) throws Exception {
    ArgumentList copy = (ArgumentList) args.clone();
    Node node = copy.getNode();
    if (node != null) {
      rewriteNode(node);
    }
    return copy;
  }

  /**
   * A copy of the query with * and t.* in its select list written out as the columns of its tables,
   * as the schemas give them (by the name or alias of the table, lower case): each a column of its
   * table, qualified when the query reads several tables; table null: all the tables of the query.
   */
  public static ArgumentList rewrite(ArgumentList query, java.util.Hashtable<String, TableInfo2> schemas, QualifiedName table)
      throws Exception {
    ArgumentList copy = (ArgumentList) query.clone();
    Formula f = copy.getQuery();
    if (f == null || schemas == null) {
      return copy;
    }
    ColumnList<QualifiedName> tables = TableNameCollector.collect(f.getOperands());
    ColumnList<Column> columns = new ColumnList<Column>();
    for (Column c : f.getColumns()) {
      if (!(c instanceof TableReference)) {
        columns.add(c);
        continue;
      }
      QualifiedName of = c.getTable();
      boolean expanded = false;
      for (QualifiedName t : tables) {
        String key = (t.hasAlias() ? t.getAlias() : t.getTable()).toLowerCase();
        TableInfo2 info = schemas.get(key);
        boolean named = of == null || of.getTable().equalsIgnoreCase(key) || of.getTable().equalsIgnoreCase(t.getTable());
        if (info == null || !named || (table != null && !table.getTable().equalsIgnoreCase(t.getTable()))) {
          continue;
        }
        expanded = true;
        QualifiedName qualifier = tables.size() > 1 ? new QualifiedName(t.hasAlias() ? t.getAlias() : t.getTable()) : null;
        for (ColumnInfo ci : info.getColumns()) {
          columns.add(new ColumnDef(qualifier, ci.getName()));
        }
      }
      if (!expanded) {
        columns.add(c);
      }
    }
    f.setColumns(columns);
    return copy;
  }

  /** Rewrites the columns and table of the node in place. */
  protected void rewriteNode(Node node) throws Exception {
    if (node.getColumns() != null) {
      ColumnList<Column> columns = new ColumnList<Column>();
      for (Column c : node.getColumns()) {
        columns.add(rewriteColumn(c));
      }
      node.setColumns(columns);
    }
    if (node.getTableName() != null) {
      node.setTableName(rewriteReference(node.getTableName()));
    }
  }

  /** A column of a select list or set list. */
  protected Column rewriteColumn(Column target) throws Exception {
    if (target instanceof ColumnDef) {
      return rewriteColumnRef((ColumnDef) target);
    }
    if (target instanceof Expression2) {
      Expression2 e = rewriteExpression((Expression2) target);
      return e instanceof Column ? (Column) e : new ExpressionColumn(e, target.getAlias());
    }
    return target;
  }

  protected Expression2 rewriteExpression(Expression2 exp) throws Exception {
    if (exp instanceof ColumnDef) {
      return rewriteColumnRef((ColumnDef) exp);
    }
    return exp;
  }

  protected ColumnDef rewriteColumnRef(ColumnDef column) throws Exception {
    return column;
  }

  protected QualifiedName rewriteReference(QualifiedName table) throws Exception {
    return table;
  }
}
