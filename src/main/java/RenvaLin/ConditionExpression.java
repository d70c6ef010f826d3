package RenvaLin;

import java.sql.Types;

/**
 * Two conditions joined by AND or OR as the engine evaluates them, in three-valued logic: FALSE AND
 * anything is FALSE, TRUE OR anything is TRUE, otherwise NULL with a NULL operand. The right
 * operand is evaluated only when the left one does not decide.
 */
class ConditionExpression extends ScalarExpression implements BooleanExpression {
  private final LogicalOperator operator;
  private final Expression left;
  private final Expression right;

  public ConditionExpression(LogicalExpr source, Expression left, Expression right) {
    super(source);
    this.operator = source.getOperator();
    this.left = left;
    this.right = right;
  }

  @Override
  public Object evaluate(EvalContext context, EvalRow row) throws Exception {
    Boolean a = toBoolean(left.evaluate(context, row));
    boolean and = operator == LogicalOperator.And;
    if (a != null && a.booleanValue() != and) {
      return a;
    }
    Boolean b = toBoolean(right.evaluate(context, row));
    if (b != null && b.booleanValue() != and) {
      return b;
    }
    if (a == null || b == null) {
      return null;
    }
    return Boolean.valueOf(and);
  }

  /** A condition's value as TRUE, FALSE or null; a number is TRUE when it is not 0. */
  static Boolean toBoolean(Object v) {
    if (v == null || v instanceof Boolean) {
      return (Boolean) v;
    }
    if (v instanceof Number) {
      return Boolean.valueOf(((Number) v).doubleValue() != 0);
    }
    return Boolean.valueOf(StringUtil.toBoolean(v.toString(), false));
  }

  @Override
  public TypeInfo resolveType(EvalContext context) throws Exception {
    return typeOf(Types.BOOLEAN);
  }

  @Override
  public int getDataType() {
    return Types.BOOLEAN;
  }

  @Override
  public boolean isConstant() throws Exception {
    return left.isConstant() && right.isConstant();
  }
}
