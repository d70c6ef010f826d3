package RenvaLin;

/**
 * A parenthesized list of expressions, as on the right of IN.
 */
public class ListExpression extends Expression2 {
  private Expression2[] values;

  public ListExpression(Expression2[] values) {
    this.values = values == null ? new Expression2[0] : values;
  }

  public Expression2[] getValues() {
    return values;
  }

  @Override
  public boolean isConstant() {
    for (Expression2 v : values) {
      if (!v.isConstant()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public java.util.List<Expression2> getChildren() {
    return java.util.Arrays.asList(values);
  }

  @Override
  public Object clone() {
    ListExpression copy = (ListExpression) super.clone();
    copy.values = new Expression2[values.length];
    for (int i = 0; i < values.length; i++) {
      copy.values[i] = (Expression2) values[i].clone();
    }
    return copy;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("(");
    for (int i = 0; i < values.length; i++) {
      sb.append(i == 0 ? "" : ", ").append(values[i]);
    }
    return sb.append(')').toString();
  }
}
