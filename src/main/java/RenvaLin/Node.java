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
  protected ColumnList<Column> columns;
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

  /** The table of the statement with the given name or alias, or null. */
  public QualifiedName findTable(String name) {
    if (tableName != null && name != null
        && (name.equalsIgnoreCase(tableName.getTable()) || name.equalsIgnoreCase(tableName.getAlias()))) {
      return tableName;
    }
    return null;
  }

  /**
   * The column of the statement that names the column of the given table (or of any table
   * when table is null) by name or alias; null when there is none.
   */
  public Column findColumn(String table, String name) {
    if (columns == null || name == null) {
      return null;
    }
    for (Column c : columns) {
      if (!name.equalsIgnoreCase(c.getName()) && !name.equalsIgnoreCase(c.getAlias())) {
        continue;
      }
      QualifiedName t = c.getTable();
      if (table == null || t == null || table.equalsIgnoreCase(t.getTable()) || table.equalsIgnoreCase(t.getAlias())
          || (tableName != null && table.equalsIgnoreCase(tableName.getTable()))) {
        return c;
      }
    }
    return null;
  }

  /**
   * Whether the statement reads a table the engine makes itself (a derived table, DUAL, a system
   * table sys_...) rather than a table of the source.
   */
  public boolean isVirtual() {
    if (tableName == null) {
      return true;
    }
    String t = tableName.getTable();
    return tableName.getQuery() != null || "DUAL".equalsIgnoreCase(t) || (t != null && t.regionMatches(true, 0, "sys_", 0, 4));
  }

  /** The name of the table the statement reads or writes, or null. */
  public String getSourceName() {
    return tableName == null ? null : tableName.getTable();
  }

  /** The columns of the statement (selected, inserted or updated), or null. */
  public ColumnList<Column> getColumns() {
    return columns;
  }

  public void setColumns(ColumnList<Column> columns) {
    this.columns = columns;
  }

  /** The condition (WHERE) of the statement, or null. */
  public ExpressionPart getCondition() {
    return condition;
  }

  public void setCondition(ExpressionPart condition) {
    this.condition = condition;
  }

  /**
   * Adds the expressions of the statement to the list, in the order written: its columns
   * (the values an INSERT or UPDATE sets), its condition, and what subclasses add.
   */
  public void collectExpressions(java.util.List<ExpressionPart> out) {
    if (columns != null) {
      for (Column c : columns) {
        if (c instanceof ExpressionPart) {
          out.add((ExpressionPart) c);
        } else if (c instanceof ColumnAssignment && ((ColumnAssignment) c).getExpression() != null) {
          out.add(((ColumnAssignment) c).getExpression());
        }
      }
    }
    if (condition != null) {
      out.add(condition);
    }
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
