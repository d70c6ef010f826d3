package RenvaLin;

import java.math.BigDecimal;
import java.util.List;

/**
 * NEGATE(value), the unary minus of a statement (-qty), as the engine evaluates it: the number with
 * its sign changed, of the type of the value; NULL stays NULL and a value that is not a number is an
 * error.
 */
final class NegateExpression extends FunctionCallExpression {
  public NegateExpression(FunctionCall context, List<Expression> args) {
    super(context, "NEGATE", args);
  }

  @Override
  public Object evaluate(EvalContext ctx, EvalRow row) throws Exception {
    Object v = getArgument(0).evaluate(ctx, row);
    if (v == null) {
      return null;
    }
    Object n = v instanceof Number ? v : TypedValueConverter.toNumber(v.toString().trim());
    if (n instanceof Integer) {
      return ((Integer) n).intValue() == Integer.MIN_VALUE ? (Object) Long.valueOf(-(long) Integer.MIN_VALUE)
          : (Object) Integer.valueOf(-((Integer) n).intValue());
    }
    if (n instanceof Long) {
      return Long.valueOf(-((Long) n).longValue());
    }
    if (n instanceof BigDecimal) {
      return ((BigDecimal) n).negate();
    }
    if (n instanceof Number) {
      return Double.valueOf(-((Number) n).doubleValue());
    }
    throw ExceptionMessages.newException("Function", "The value {0} is not a numeric.", v);
  }

  @Override
  public TypeInfo resolveType(EvalContext ctx) throws Exception {
    TypeInfo t = getArgument(0).resolveType(ctx);
    return ScalarExpression.isNumeric(t.type) ? t : ScalarExpression.typeOf(java.sql.Types.DOUBLE);
  }
}
