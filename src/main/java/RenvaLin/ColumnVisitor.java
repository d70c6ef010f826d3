package RenvaLin;

import java.util.List;

/**
 * Finds the queries nested in a query (derived tables of FROM and of its joins, subqueries of its
 * expressions) and hands each to the walker that visits the query; errors go to the list.
 */
class ColumnVisitor implements QueryVisitor {
  private final Walker walker;
  private final List<Exception> errors;
  private final Context2 context;

  public ColumnVisitor(Walker walker, List<Exception> errors, Context2 context) {
    this.walker = walker;
    this.errors = errors;
    this.context = context;
  }

  @Override
  public void visitQuery(QualifiedName table) throws Exception {
    for (QualifiedName t = table; t != null; t = t.hasJoin() ? t.getJoin().getTable() : null) {
      if (t.getQuery() != null) {
        enter(t.getQuery());
      }
    }
  }

  @Override
  public void visitExpression(ExpressionPart expression) throws Exception {
    if (expression instanceof SubqueryExpression) {
      enter(((SubqueryExpression) expression).getQuery());
    }
  }

  private void enter(Node query) {
    try {
      walker.visit(query, context);
    } catch (Exception e) {
      errors.add(e);
    }
  }
}
