package RenvaLin;

import java.util.List;

/**
 * Resolves the table aliases of a statement: each column qualifier (t in t.col) must name a table
 * in scope by its alias, or by its name when it has none (SqlQueryChecker, whose error names the
 * qualifier). A query sees its own tables of FROM and those of the queries around it (a correlated
 * subquery, the right side of CROSS APPLY, a table-valued function applied); a derived table sees only
 * its own.
 */
class TableAliasVisitor extends Walker {
  private final ColumnList<QualifiedName> outer;

  public TableAliasVisitor(Walker parent, List<Exception> errors) {
    this(parent, errors, new ColumnList<QualifiedName>());
  }

  private TableAliasVisitor(Walker parent, List<Exception> errors, ColumnList<QualifiedName> outer) {
    super(parent, errors);
    this.outer = outer;
  }

  @Override
  public void visit(Node node, Context2 context) throws Exception {
    if (node instanceof SetOperation) {
      visit(((SetOperation) node).getLeft(), context);
      visit(((SetOperation) node).getRight(), context);
      return;
    }
    if (!(node instanceof Formula)) {
      return;
    }
    Formula f = (Formula) node;
    ColumnList<QualifiedName> scope = new ColumnList<QualifiedName>(outer);
    f.collectTables(new SqlTableCollector(scope, new SqlNameCollector()));
    f.accept(new SqlQueryChecker(scope));
    // subqueries see this query's tables; derived tables of FROM only their own
    final TableAliasVisitor inner = new TableAliasVisitor(this, errors, scope);
    final TableAliasVisitor derived = new TableAliasVisitor(this, errors, new ColumnList<QualifiedName>(outer));
    f.accept(new ColumnVisitor(inner, errors, context) {
      @Override
      public void visitQuery(QualifiedName table) throws Exception {
        ColumnList<QualifiedName> left = new ColumnList<QualifiedName>(outer);
        for (QualifiedName t = table; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
          if (t.getQuery() != null) {
            boolean lateral = t != table && isApply(left, t);
            (lateral ? new TableAliasVisitor(TableAliasVisitor.this, errors, left) : derived).visit(t.getQuery(), context);
          }
          left.add(t);
        }
      }
    });
  }

  /** Whether the table is the right side of CROSS APPLY or OUTER APPLY (it sees the tables before it). */
  private static boolean isApply(ColumnList<QualifiedName> before, QualifiedName t) {
    QualifiedName prev = before.isEmpty() ? null : before.get(before.size() - 1);
    return CrossApplyRewriter.isCrossApplyTable(t) || (prev != null && prev.hasJoin() && prev.getJoin().getTable() == t
        && prev.getJoin().getType() instanceof JoinKind && ((JoinKind) prev.getJoin().getType()).isApply());
  }
}
