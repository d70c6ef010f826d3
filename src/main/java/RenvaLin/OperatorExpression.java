package RenvaLin;

import java.sql.Types;

/**
 * An arithmetic operator on two operands (+ - * / % &) or the joining of texts (||), as the engine
 * evaluates it (OperatorEvaluator's rules: NULL gives NULL, whole numbers stay whole, a division by
 * zero and a value that is not a number are errors).
 */
class OperatorExpression extends ScalarExpression {
  private final ArithmeticOperator operator;
  private final Expression left;
  private final Expression right;

  public OperatorExpression(ArithmeticExpression source, Expression left, Expression right) {
    super(source);
    this.operator = source.getOperator();
    this.left = left;
    this.right = right;
  }

  @Override
  public Object evaluate(EvalContext context, EvalRow row) throws Exception {
    Object a = left.evaluate(context, row);
    if (a == null) {
      return null;
    }
    Object b = right.evaluate(context, row);
    if (b == null) {
      return null;
    }
    return TypedValueConverter.toValue(OperatorEvaluator.apply(operator, TypedValueConverter.toValue(a), TypedValueConverter.toValue(b)));
  }

  /**
   * Text for ||, and for + on two texts; a date-time for a date plus or minus days; else a number:
   * whole when both operands are whole (BIGINT when either is), DECIMAL when either is decimal, else
   * DOUBLE (also for text operands, whose numbers are not known before they are read).
   */
  @Override
  public TypeInfo resolveType(EvalContext context) throws Exception {
    int l = left.resolveType(context).type;
    int r = right.resolveType(context).type;
    if (operator == ArithmeticOperator.CONCAT || (operator == ArithmeticOperator.PLUS && isText(l) && isText(r))) {
      return new TypeInfo(Types.VARCHAR, 0, 0, 4000);
    }
    if (isDate(l) && !isDate(r) && (operator == ArithmeticOperator.PLUS || operator == ArithmeticOperator.MINUS)) {
      return typeOf(Types.TIMESTAMP);
    }
    if (isWhole(l) && isWhole(r)) {
      return typeOf(l == Types.BIGINT || r == Types.BIGINT ? Types.BIGINT : Types.INTEGER);
    }
    if ((l == Types.DECIMAL || l == Types.NUMERIC || isWhole(l)) && (r == Types.DECIMAL || r == Types.NUMERIC || isWhole(r))) {
      return typeOf(Types.DECIMAL);
    }
    return typeOf(Types.DOUBLE);
  }

  @Override
  public boolean isConstant() throws Exception {
    return left.isConstant() && right.isConstant();
  }
}
