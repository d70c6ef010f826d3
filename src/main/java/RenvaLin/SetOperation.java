package RenvaLin;

/**
 * Two queries combined by UNION, EXCEPT or INTERSECT, with ALL or DISTINCT (the default). The
 * ORDER BY, LIMIT and OFFSET written after the last query apply to the combined rows. Its columns
 * are those of the left query.
 */
public class SetOperation extends StatementNode {
  private AbstractBlockState left;
  private AbstractBlockState right;
  private final String operator;
  private final String mode;
  private ColumnList<Expression> expressions;

  public SetOperation(AbstractBlockState left, String operator, boolean all, AbstractBlockState right) {
    super(left.getContext());
    this.left = left;
    this.right = right;
    this.operator = operator.toUpperCase();
    this.mode = all ? "ALL" : "DISTINCT";
    this.tableName = left.getTableName();
  }

  @Override
  public StatementType getType() {
    return StatementType.SELECT;
  }

  public AbstractBlockState getLeft() {
    return left;
  }

  public AbstractBlockState getRight() {
    return right;
  }

  /** UNION, EXCEPT or INTERSECT. */
  public String getOperator() {
    return operator;
  }

  /** ALL or DISTINCT. */
  public String getMode() {
    return mode;
  }

  public boolean isAll() {
    return "ALL".equals(mode);
  }

  /** The columns of the combined rows: those of the left query. */
  @Override
  public ColumnList<Column> getColumns() {
    return left.getColumns();
  }

  /** The table the combined rows are named by: the table of the left query. */
  public QualifiedName getQualifiedName() {
    return left.getTableName();
  }

  /** The expressions the engine evaluates for the combined columns, once it has built them. */
  public ColumnList<Expression> getExpressions() {
    return expressions;
  }

  public void setExpressions(ColumnList<Expression> expressions) {
    this.expressions = expressions;
  }

  /** Visits the node, then each of the queries it combines. */
  @Override
  public void accept(QueryVisitor visitor) throws Exception {
    visitor.visitNode(this);
    left.accept(visitor);
    right.accept(visitor);
  }

  /** Gives the tables of both queries to the collector. */
  @Override
  public void collectTables(SqlTableCollector collector) throws Exception {
    left.collectTables(collector);
    right.collectTables(collector);
  }

  @Override
  public void collectExpressions(java.util.List<ExpressionPart> out) {
    left.collectExpressions(out);
    right.collectExpressions(out);
    addOrderExpressions(out);
  }

  @Override
  protected void copyFrom(Node source) {
    super.copyFrom(source);
    SetOperation b = (SetOperation) source;
    left = (AbstractBlockState) b.left.clone();
    right = (AbstractBlockState) b.right.clone();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder().append(left).append(' ').append(operator);
    if (isAll()) {
      sb.append(" ALL");
    }
    sb.append(' ').append(right);
    if (orderBy != null && orderBy.size() > 0) {
      sb.append(" ORDER BY ").append(join(orderBy));
    }
    if (limit >= 0) {
      sb.append(" LIMIT ").append(limit);
    }
    if (offset >= 0) {
      sb.append(" OFFSET ").append(offset);
    }
    return sb.toString();
  }
}
