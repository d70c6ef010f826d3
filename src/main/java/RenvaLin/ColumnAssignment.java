package RenvaLin;

/**
 * A column an INSERT or UPDATE sets, with the value it sets it to (an
 * expression, or DEFAULT).
 */
public class ColumnAssignment implements Column, Cloneable {
  private final String name;
  private Expression2 expression;

  /** The column set to the value of the expression; to its DEFAULT when the expression is null. */
  public ColumnAssignment(String name, Expression2 expression) {
    this.name = name;
    this.expression = expression;
  }

  /** The name of the column, or null when an INSERT gives no column list. */
  public String getName() {
    return name;
  }

  public String getAlias() {
    return name;
  }

  /** The expression of the value, or null for DEFAULT. */
  public Expression2 getExpression() {
    return expression;
  }

  public void setExpression(Expression2 expression) {
    this.expression = expression;
  }

  public boolean isDefault() {
    return expression == null;
  }

  /** The value of a constant expression (a literal or a bound parameter). */
  public TypedValue getValue() {
    if (expression == null) {
      return new TypedValue(ValueType.NULL, null);
    }
    return expression.getValue();
  }

  @Override
  public Object clone() {
    try {
      ColumnAssignment copy = (ColumnAssignment) super.clone();
      copy.expression = expression == null ? null : (Expression2) expression.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    return NameResolver2.quote(name) + " = " + (expression == null ? "DEFAULT" : String.valueOf(expression));
  }
}
