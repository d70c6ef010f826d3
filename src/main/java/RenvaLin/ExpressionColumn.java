package RenvaLin;

/**
 * An item of a select list that is neither a plain column nor a function call
 * (qty * 2 AS twice, 'x', a || b): the expression and the alias it is selected
 * under.
 */
public class ExpressionColumn extends Expression2 implements Column {
  private Expression2 expression;
  private String alias;

  public ExpressionColumn(Expression2 expression) {
    this(expression, null);
  }

  public ExpressionColumn(Expression2 expression, String alias) {
    this.expression = expression;
    this.alias = alias;
  }

  public Expression2 getExpression() {
    return expression;
  }

  /** The expression as written: the name of the item when it has no alias. */
  public String getName() {
    return String.valueOf(expression);
  }

  public String getAlias() {
    return StringUtil.isEmpty(alias) ? getName() : alias;
  }

  public boolean isAliased() {
    return !StringUtil.isEmpty(alias);
  }

  @Override
  public boolean isConstant() {
    return expression != null && expression.isConstant();
  }

  @Override
  public TypedValue getValue() {
    return expression.getValue();
  }

  @Override
  public boolean isAtomic() {
    return expression == null || expression.isAtomic();
  }

  @Override
  public java.util.List<Expression2> getChildren() {
    return java.util.Arrays.asList(expression);
  }

  @Override
  public Object clone() {
    ExpressionColumn copy = (ExpressionColumn) super.clone();
    copy.expression = expression == null ? null : (Expression2) expression.clone();
    return copy;
  }

  @Override
  public String toString() {
    return String.valueOf(expression);
  }
}
