package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * A subquery as the engine evaluates it: a scalar subquery gives its one value (NULL without rows;
 * more than one row is an error), EXISTS whether it has rows, and on the right of IN the values of
 * its one column. A subquery that refers to the columns of the query around it is run again for
 * each row; one that does not is run once and its rows are kept.
 */
class SubqueryValue extends ScalarExpression {
  private final SubqueryExpression subquery;
  private List<Object[]> cached;
  private ColumnInfo[] columns;

  public SubqueryValue(SubqueryExpression subquery) {
    super(subquery);
    this.subquery = subquery;
  }

  private AbstractBlockState query() throws ProviderException {
    if (!(subquery.getQuery() instanceof AbstractBlockState)) {
      throw new ProviderException("Formula", Messages.format("The subquery {0} is not a query.", subquery));
    }
    return (AbstractBlockState) subquery.getQuery();
  }

  /** The rows of the subquery for the row of the query around it. */
  private List<Object[]> rows(EvalContext context, EvalRow row) throws Exception {
    if (cached != null) {
      return cached;
    }
    context.setEvaluatedRow(row);
    boolean[] correlated = new boolean[1];
    DefaultOutcome result = SelectStatement.evaluate(context, query(), correlated);
    columns = result.getColumns();
    List<Object[]> rows = new ArrayList<Object[]>();
    while (result.next()) {
      rows.add(result.getCurrent());
    }
    if (!correlated[0]) {
      cached = rows;
    }
    return rows;
  }

  @Override
  public Object evaluate(EvalContext context, EvalRow row) throws Exception {
    List<Object[]> rows = rows(context, row);
    if (subquery.isExists()) {
      return Boolean.valueOf(!rows.isEmpty());
    }
    checkOneColumn();
    if (rows.size() > 1) {
      throw Messages.create("Formula", "The subquery {0} returned more than one row where one value is expected.",
          new Object[] { subquery });
    }
    return rows.isEmpty() ? null : rows.get(0)[0];
  }

  /** The values of the one column of the subquery (the right of IN). */
  public List<Object> evaluateList(EvalContext context, EvalRow row) throws Exception {
    List<Object[]> rows = rows(context, row);
    checkOneColumn();
    List<Object> values = new ArrayList<Object>();
    for (Object[] r : rows) {
      values.add(r[0]);
    }
    return values;
  }

  private void checkOneColumn() throws ProviderException {
    if (columns != null && columns.length != 1) {
      throw new ProviderException("Formula", Messages.format(
          "The subquery {0} has {1} columns where one is expected.", subquery, Integer.valueOf(columns.length)));
    }
  }

  @Override
  public TypeInfo resolveType(EvalContext context) throws Exception {
    if (subquery.isExists()) {
      return typeOf(Types.BOOLEAN);
    }
    if (columns == null) {
      rows(context, context.getEvaluatedRow());
    }
    if (columns == null || columns.length == 0) {
      return typeOfValue(null);
    }
    ColumnInfo c = columns[0];
    return new TypeInfo(c.getType(), c.getPrecision(), c.getScale(), c.getLength());
  }
}
