package RenvaLin;

/**
 * A join of a query: its kind, the table joined and the ON condition.
 */
public class JoinSpec {
  private final Object type;
  private final QualifiedName table;
  private final ExpressionPart condition;

  public JoinSpec(Object type, QualifiedName table, ExpressionPart condition) {
    this.type = type;
    this.table = table;
    this.condition = condition;
  }

  public Object getType() {
    return type;
  }

  public QualifiedName getTable() {
    return table;
  }

  public ExpressionPart getCondition() {
    return condition;
  }

  private int joinId;

  /** The number of the join among the joins of its statement. */
  public int getJoinId() {
    return joinId;
  }

  public void setJoinId(int joinId) {
    this.joinId = joinId;
  }
}
