package RenvaLin;

/**
 * An item of ORDER BY: the expression, ASC or DESC, and where NULLs sort.
 */
public class OrderItem implements Cloneable {
  private Expression2 expression;
  private final String direction;
  private final String nulls;
  private final String collation;

  public OrderItem(Expression2 expression, boolean descending) {
    this(expression, descending ? "DESC" : "ASC", null, null);
  }

  /** direction ASC or DESC; nulls FIRST, LAST or null; collation or null. */
  public OrderItem(Expression2 expression, String direction, String nulls, String collation) {
    this.expression = expression;
    this.direction = StringUtil.isEmpty(direction) ? "ASC" : direction.toUpperCase();
    this.nulls = nulls;
    this.collation = collation;
  }

  public Expression2 getExpression() {
    return expression;
  }

  /** ASC or DESC. */
  public String getDirection() {
    return direction;
  }

  public boolean isDescending() {
    return "DESC".equals(direction);
  }

  /** FIRST or LAST when the statement says NULLS FIRST/LAST, else null. */
  public String getNulls() {
    return nulls;
  }

  public String getCollation() {
    return collation;
  }

  @Override
  public Object clone() {
    try {
      OrderItem copy = (OrderItem) super.clone();
      copy.expression = expression == null ? null : (Expression2) expression.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(String.valueOf(expression));
    if (!StringUtil.isEmpty(collation)) {
      sb.append(" COLLATE ").append(collation);
    }
    sb.append(' ').append(direction);
    if (!StringUtil.isEmpty(nulls)) {
      sb.append(" NULLS ").append(nulls);
    }
    return sb.toString();
  }
}
