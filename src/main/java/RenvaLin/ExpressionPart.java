package RenvaLin;

/**
 * A node of a SQL expression tree, such as the condition of a WHERE clause.
 */
public abstract class ExpressionPart implements Cloneable {
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
