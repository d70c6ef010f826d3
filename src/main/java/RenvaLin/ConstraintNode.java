package RenvaLin;

/**
 * A constraint of a CREATE TABLE statement: its kind, the columns it is on
 * (null for a CHECK) and its name (CONSTRAINT name), if any.
 */
public class ConstraintNode extends Node {
  private final ConstraintType type;
  private ColumnList<String> columnNames;

  public ConstraintNode(ConstraintType type, ColumnList<String> columnNames) {
    super(null);
    this.type = type;
    this.columnNames = columnNames;
  }

  public ConstraintType getType() {
    return type;
  }

  /** The names of the columns the constraint is on, or null. */
  public ColumnList<String> getColumnNames() {
    return columnNames;
  }

  @Override
  protected void copyFrom(Node source) {
    super.copyFrom(source);
    ColumnList<String> names = ((ConstraintNode) source).columnNames;
    columnNames = names == null ? null : new ColumnList<String>(names);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (!StringUtil.isEmpty(getName())) {
      sb.append("CONSTRAINT ").append(NameResolver2.quote(getName())).append(' ');
    }
    switch (type) {
      case PRIMARY_KEY: sb.append("PRIMARY KEY"); break;
      case NOT_NULL: sb.append("NOT NULL"); break;
      case IDENTITY: sb.append("IDENTITY"); break;
      default: sb.append(type.name());
    }
    if (this instanceof CheckConstraintNode) {
      sb.append(" (").append(((CheckConstraintNode) this).getExpression()).append(')');
    } else if (columnNames != null && type != ConstraintType.NOT_NULL && type != ConstraintType.IDENTITY) {
      sb.append(" (");
      for (int i = 0; i < columnNames.size(); i++) {
        sb.append(i == 0 ? "" : ", ").append(NameResolver2.quote(columnNames.get(i)));
      }
      sb.append(')');
    }
    return sb.toString();
  }
}
