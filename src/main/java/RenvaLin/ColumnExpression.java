package RenvaLin;

/**
 * A column reference of a statement as the engine evaluates it: the value of the column in the
 * row being evaluated or, for a column of the query around a subquery, in that query's current row.
 */
class ColumnExpression extends ScalarExpression {
  private final Column column;
  private int depth = -1;
  private ColumnInfo info;

  public ColumnExpression(Column column) {
    super(column instanceof Expression2 ? (Expression2) column : null);
    this.column = column;
  }

  public Column getColumn() {
    return column;
  }

  /** The column of the rows the reference stands for, found in this query or the queries around it. */
  public ColumnInfo locate(EvalContext context) throws Exception {
    if (info == null) {
      int d = 0;
      for (EvalContext c = context; c != null; c = c.getOuter(), d++) {
        ColumnInfo found = c.resolveColumn(column);
        if (found != null) {
          info = found;
          depth = d;
          if (d > 0) {
            context.setCorrelated(true);
          }
          return info;
        }
      }
      String name = column.getTable() == null ? column.getName() : column.getTable().getTable() + "." + column.getName();
      throw Messages.create("Formula", "The column {0} was not found.", new Object[] { name });
    }
    return info;
  }

  /** Whether the reference is to a column of a query around this one. */
  public boolean isOuter(EvalContext context) throws Exception {
    locate(context);
    return depth > 0;
  }

  @Override
  public Object evaluate(EvalContext context, EvalRow row) throws Exception {
    locate(context);
    EvalRow r = row;
    if (depth > 0) {
      EvalContext c = context;
      for (int i = 0; i < depth; i++) {
        c = c.getOuter();
      }
      r = c.getEvaluatedRow();
    }
    return r == null ? null : r.getValue(info.getIndex());
  }

  @Override
  public TypeInfo resolveType(EvalContext context) throws Exception {
    ColumnInfo c = locate(context);
    return new TypeInfo(c.getType(), c.getPrecision(), c.getScale(), c.getLength());
  }

  @Override
  public int getDataType() {
    return info == null ? java.sql.Types.OTHER : info.getType();
  }

  @Override
  public String toString() {
    return String.valueOf(column);
  }
}
