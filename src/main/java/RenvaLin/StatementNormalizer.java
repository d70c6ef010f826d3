package RenvaLin;

/**
 * Normalizes the values a statement sets before the provider writes them: with the columns of the
 * table given (setColumns), 1 and 0 set into a BIT or BOOLEAN column become true and false.
 */
class StatementNormalizer {
  private final ConnectionBase connection;
  private ColumnInfo[] columns;

  public StatementNormalizer(ConnectionBase connection) {
    this.connection = connection;
  }

  public void setColumns(ColumnInfo[] columns) {
    this.columns = columns;
  }

  /** Normalizes the values of the INSERT or UPDATE in place; whether one changed. */
  public boolean normalize(ArgumentList args) {
    Node node = args == null ? null : args.getNode();
    if (columns == null || node == null || node.getColumns() == null) {
      return false;
    }
    boolean changed = false;
    if (node instanceof InsertStatement) {
      for (ColumnList<Column> row : ((InsertStatement) node).getRows()) {
        changed |= normalize(row);
      }
    } else {
      changed = normalize(node.getColumns());
    }
    return changed;
  }

  private boolean normalize(ColumnList<Column> assignments) {
    boolean changed = false;
    for (Column c : assignments) {
      if (!(c instanceof ColumnAssignment) || !(((ColumnAssignment) c).getExpression() instanceof FormulaValue2)) {
        continue;
      }
      ColumnAssignment a = (ColumnAssignment) c;
      TypedValue v = a.getExpression().getValue();
      if (v.getType() != ValueType.NUMBER || !isBoolean(a.getName())) {
        continue;
      }
      double d = ((Number) v.getValue()).doubleValue();
      if (d == 0 || d == 1) {
        a.setExpression(new FormulaValue2(ValueType.BOOLEAN, Boolean.valueOf(d == 1)));
        changed = true;
      }
    }
    return changed;
  }

  private boolean isBoolean(String name) {
    for (ColumnInfo info : columns) {
      if (StringUtil.equalsIgnoreCase(info.getName(), name)) {
        return info.getType() == java.sql.Types.BIT || info.getType() == java.sql.Types.BOOLEAN;
      }
    }
    return false;
  }
}
