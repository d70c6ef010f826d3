package RenvaLin;

import java.util.List;

/**
 * Flattens concatenations: a chain of || (a || b || c) becomes one CONCAT(a, b, c) call, by
 * ConcatRule, in every query of the statement. Both give NULL when a part is NULL.
 */
class ConcatFlattener extends Walker {
  public ConcatFlattener(Walker parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Node node, Context2 context) throws Exception {
    final ConcatRule rule = new ConcatRule();
    new ExpressionVisitor() {
      @Override
      protected Expression2 visitExpression(Expression2 e) throws Exception {
        if (e != null && rule.matches(e, null)) {
          return rule.rewrite(e, null);
        }
        return super.visitExpression(e);
      }
    }.rewrite(new ArgumentList(node));
  }
}
