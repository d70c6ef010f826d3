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

  /**
   * The column of the joined table the condition matches on (its key): the column of an equality
   * a = b of the ON condition that belongs to the joined table, or null.
   */
  public Column getColumn() {
    if (!(condition instanceof ComparisonExpr) || ((ComparisonExpr) condition).getOperator() != CompareOperator.EQUAL) {
      return null;
    }
    ComparisonExpr c = (ComparisonExpr) condition;
    for (Expression2 side : new Expression2[] { c.getLeft(), c.getRight() }) {
      if (side instanceof ColumnDef && table != null && ((ColumnDef) side).getTable() != null) {
        String t = ((ColumnDef) side).getTable().getTable();
        if (t.equalsIgnoreCase(table.getTable()) || t.equalsIgnoreCase(table.getAlias())) {
          return (ColumnDef) side;
        }
      }
    }
    return null;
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
