package RenvaLin;

import java.util.List;

/**
 * Calculates the operations on whole-number literals (2 * 3 + 1 becomes 7) in the expressions of a
 * statement: +, - and * of numbers that fit a long, as the engine calculates them.
 */
final class OperationExpressionTransform extends AbstractSheetProcessor {
  public OperationExpressionTransform(Context2 context, List<Exception> errors) {
    super(NormalizationOption.OperationExpression, context, errors);
  }

  @Override
  protected boolean accepts(Node node) {
    return isValidTable(node);
  }

  @Override
  protected void handle(Node node) {
    try {
      new ExpressionVisitor() {
        @Override
        protected Expression2 visitExpression(Expression2 e) throws Exception {
          Expression2 r = super.visitExpression(e);
          return r instanceof ArithmeticExpression ? fold((ArithmeticExpression) r) : r;
        }
      }.rewrite(new ArgumentList(node));
    } catch (Exception e) {
      errors.add(e);
    }
  }

  static Expression2 fold(ArithmeticExpression a) {
    Long l = whole(a.getLeft());
    Long r = whole(a.getRight());
    if (l == null || r == null) {
      return a;
    }
    try {
      long v;
      switch (a.getOperator()) {
        case PLUS: v = Math.addExact(l.longValue(), r.longValue()); break;
        case MINUS: v = Math.subtractExact(l.longValue(), r.longValue()); break;
        case MULTIPLY: v = Math.multiplyExact(l.longValue(), r.longValue()); break;
        default: return a;
      }
      boolean small = v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE
          && a.getLeft().getValue().getValue() instanceof Integer && a.getRight().getValue().getValue() instanceof Integer;
      return new FormulaValue2(ValueType.NUMBER, small ? (Number) Integer.valueOf((int) v) : (Number) Long.valueOf(v));
    } catch (ArithmeticException overflow) {
      return a;
    }
  }

  private static Long whole(Expression2 e) {
    if (!ExpressionUtils.isLiteral(e)) {
      return null;
    }
    Object v = e.getValue().getValue();
    return v instanceof Integer || v instanceof Long ? Long.valueOf(((Number) v).longValue()) : null;
  }
}
