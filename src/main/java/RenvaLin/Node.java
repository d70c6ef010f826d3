package RenvaLin;

/**
 * A node of a parsed statement. A statement node names the table it reads or
 * writes, its columns and its condition.
 */
public abstract class Node implements Cloneable {
  protected NodeContext context;
  protected Node parent;
  protected String name;
  protected QualifiedName tableName;
  protected ColumnList columns;
  protected ExpressionPart condition;

  protected Node(NodeContext context) {
    this.context = context;
  }

  public NodeContext getContext() {
    return context;
  }

  public Node getParent() {
    return parent;
  }

  public void setParent(Node parent) {
    this.parent = parent;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /** The table the statement reads or writes, or null. */
  public QualifiedName getTableName() {
    return tableName;
  }

  public void setTableName(QualifiedName tableName) {
    this.tableName = tableName;
  }

  /** The name of the table the statement reads or writes, or null. */
  public String getSourceName() {
    return tableName == null ? null : tableName.getTable();
  }

  /** The columns of the statement (selected, inserted or updated), or null. */
  public ColumnList getColumns() {
    return columns;
  }

  public void setColumns(ColumnList columns) {
    this.columns = columns;
  }

  /** The condition (WHERE) of the statement, or null. */
  public ExpressionPart getCondition() {
    return condition;
  }

  public void setCondition(ExpressionPart condition) {
    this.condition = condition;
  }

  public void accept(QueryVisitor visitor) throws Exception {
    visitor.visitNode(this);
  }

  protected void copyFrom(Node source) {
    context = source.context;
    parent = source.parent;
    name = source.name;
    tableName = source.tableName;
    columns = source.columns;
    condition = source.condition == null ? null : (ExpressionPart) source.condition.clone();
  }

  @Override
  public Object clone() {
    try {
      Node copy = (Node) super.clone();
      copy.copyFrom(this);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
