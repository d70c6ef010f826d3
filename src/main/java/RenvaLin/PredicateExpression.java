package RenvaLin;

import java.sql.Types;
import java.util.List;

/**
 * A comparison as the engine evaluates it (= <> < <= > >=, [NOT] LIKE, [NOT] IN a list or a
 * subquery, IS [NOT] NULL, [NOT] BETWEEN): TRUE, FALSE, or NULL when an operand is NULL (IS NULL
 * excepted), with the statement's comparer (numbers as numbers, dates as dates, text ignoring case).
 */
class PredicateExpression extends ScalarExpression implements BooleanExpression {
  private final CompareOperator operator;
  private final Expression left;
  private final Expression right;
  private final Expression[] list;
  private final Expression high;
  private final boolean not;

  /** left operator right; for IN a list (right null) or a subquery (right). */
  public PredicateExpression(Expression2 source, Expression left, CompareOperator operator, Expression right, Expression[] list) {
    super(source);
    this.operator = operator;
    this.left = left;
    this.right = right;
    this.list = list;
    this.high = null;
    this.not = false;
  }

  /** value [NOT] BETWEEN low AND high. */
  public PredicateExpression(BetweenExpr source, Expression value, Expression low, Expression high) {
    super(source);
    this.operator = null;
    this.left = value;
    this.right = low;
    this.list = null;
    this.high = high;
    this.not = source.isNot();
  }

  @Override
  public Object evaluate(EvalContext context, EvalRow row) throws Exception {
    Object a = left.evaluate(context, row);
    if (operator == CompareOperator.IS || operator == CompareOperator.IS_NOT) {
      return Boolean.valueOf((a == null) == (operator == CompareOperator.IS));
    }
    if (operator == null) {
      return between(context, row, a);
    }
    if (a == null) {
      return null;
    }
    ValueComparer comparer = context.getComparer();
    if (operator == CompareOperator.IN || operator == CompareOperator.NOT_IN) {
      boolean sawNull = false;
      Object[] values;
      if (list != null) {
        values = new Object[list.length];
        for (int i = 0; i < list.length; i++) {
          values[i] = list[i].evaluate(context, row);
        }
      } else {
        List<?> items = ((SubqueryValue) right).evaluateList(context, row);
        values = items.toArray();
      }
      for (Object v : values) {
        if (v == null) {
          sawNull = true;
        } else if (comparer.compare(a, v) == 0) {
          return Boolean.valueOf(operator == CompareOperator.IN);
        }
      }
      return sawNull ? null : Boolean.valueOf(operator == CompareOperator.NOT_IN);
    }
    Object b = right.evaluate(context, row);
    if (b == null) {
      return null;
    }
    if (operator == CompareOperator.NOT_LIKE) {
      return Boolean.valueOf(!comparer.compare(a, b, CompareOperator.LIKE));
    }
    return Boolean.valueOf(comparer.compare(a, b, operator));
  }

  private Object between(EvalContext context, EvalRow row, Object a) throws Exception {
    Object low = right.evaluate(context, row);
    Object hi = high.evaluate(context, row);
    if (a == null || low == null || hi == null) {
      return null;
    }
    ValueComparer comparer = context.getComparer();
    boolean in = comparer.compare(a, low) >= 0 && comparer.compare(a, hi) <= 0;
    return Boolean.valueOf(in != not);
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
  public boolean comparesAsLeftDeep() {
    return true;
  }

  @Override
  public boolean isConstant() throws Exception {
    if (!left.isConstant() || (right != null && !right.isConstant()) || (high != null && !high.isConstant())) {
      return false;
    }
    for (int i = 0; list != null && i < list.length; i++) {
      if (!list[i].isConstant()) {
        return false;
      }
    }
    return true;
  }
}
