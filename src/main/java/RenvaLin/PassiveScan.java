package RenvaLin;

import java.util.Vector;

/**
 * The rows of a table given in code rather than read from the source (an empty result with the
 * columns a statement would have): setColumns gives the columns and rows, prepare names the table
 * and the condition the rows must meet (null for all), open gives the rows.
 */
class PassiveScan {
  private final ConnectionBase connection;
  private final Object source;
  private ColumnInfo[] columns = new ColumnInfo[0];
  private Vector rows = new Vector();
  private Expression condition;
  private String table;

  public PassiveScan(ConnectionBase connection, Object source) {
    this.connection = connection;
    this.source = source;
  }

  /** The columns and the rows (each an Object[] or a List of values). */
  public PassiveScan setColumns(ColumnInfo[] columns, Vector rows) {
    this.columns = columns == null ? new ColumnInfo[0] : columns;
    this.rows = rows == null ? new Vector() : rows;
    return this;
  }

  /**
   * Names the table of the rows and gives the condition (a parse node built with the builder, or
   * null) the rows must meet.
   */
  public PassiveScan prepare(ExpressionBuilder builder, Expression2 where, String tableName, boolean forwardOnly)
      throws Exception {
    this.table = tableName;
    this.condition = where == null ? null : builder.build(where);
    return this;
  }

  /** The rows, with the columns known by the table's name. */
  public EvalRow open() throws Exception {
    ColumnInfo[] named = new ColumnInfo[columns.length];
    for (int i = 0; i < named.length; i++) {
      named[i] = SelectStatement.retag(i, columns[i], table == null ? "" : table);
    }
    EvalRow all = new RowSourceBuilder(connection, source).withColumns(named, rows).build();
    if (condition == null) {
      return all;
    }
    FormulaContext context = new FormulaContext(connection, null, null);
    context.setColumnResolver(new ColumnResolver(named), named);
    Vector kept = new Vector();
    while (all.next()) {
      Object[] v = ((DefaultOutcome) all).getCurrent();
      ArrayRow row = new ArrayRow(named, v);
      context.setEvaluatedRow(row);
      if (Boolean.TRUE.equals(ConditionExpression.toBoolean(condition.evaluate(context, row)))) {
        kept.add(v);
      }
    }
    return new RowSourceBuilder(connection, source).withColumns(named, kept).build();
  }
}
