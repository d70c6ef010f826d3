package RenvaLin;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * The second stage of a SELECT: the rows of the first stage (the table read, the joined tables, the
 * DUAL row) are filtered by WHERE, grouped by GROUP BY with the aggregates of the statement,
 * filtered by HAVING, sorted by ORDER BY, numbered (ROW_NUMBER), evaluated into the select list,
 * made distinct (DISTINCT), and cut by OFFSET and LIMIT (TOP). prepare() evaluates the statement;
 * the engine is then a cursor over its result that moves both ways.
 * <p>
 * When the engine is optimized the source has applied the statement's OFFSET already.
 */
class EvaluationEngine implements EvalRow, RowSource {
  private final Capabilities runtime;
  private final AbstractBlockState statement;
  private final EvalRow input;
  private ColumnResolverBase resolver;
  private FormulaContext context;
  private boolean optimized;
  private DefaultOutcome result;
  private int rowNumber = -1;
  private java.util.IdentityHashMap<ArrayRow, Integer> numbering;

  public EvaluationEngine(Capabilities runtime, AbstractBlockState statement, EvalRow input) {
    this.runtime = runtime;
    this.statement = statement;
    this.input = input;
  }

  public void setColumnResolver(ColumnResolverBase resolver) {
    this.resolver = resolver;
  }

  public void setContext(FormulaContext context) {
    this.context = context;
  }

  public FormulaContext getContext() {
    return context;
  }

  /** Whether the source applied the OFFSET of the statement already. */
  public void setOptimized(boolean optimized) {
    this.optimized = optimized;
  }

  /** The rows of the result (null before prepare). */
  public DefaultOutcome getResult() {
    return result;
  }

  /** Evaluates the statement over the rows of the first stage. */
  public void prepare() throws Exception {
    ColumnInfo[] in = input.getColumns();
    if (context == null) {
      context = new FormulaContext(runtime, statement, null);
    }
    if (resolver == null) {
      resolver = new ColumnResolver(in);
    }
    context.setColumnResolver(resolver, in);
    context.setRowSource(this);
    Formula f = statement instanceof Formula ? (Formula) statement : new Formula((ColumnList<Column>) null, null);
    if (f.getColumns() == null || f.getColumns().size() == 0) {
      f.getColumns().add(new TableReference(null));
    }

    List<Object[]> rows = new ArrayList<Object[]>();
    while (input.next()) {
      Object[] v = new Object[in.length];
      for (int i = 0; i < in.length; i++) {
        v[i] = input.getValue(i);
      }
      rows.add(v);
    }

    // the select list, with * and t.* expanded
    List<Column> items = expand(f.getColumns(), in);
    List<AccumulatedValue> aggregates = new ArrayList<AccumulatedValue>();
    ExpressionBuilder builder = new ExpressionBuilder(aggregates);
    Expression[] select = new Expression[items.size()];
    Hashtable<String, Expression> aliases = new Hashtable<String, Expression>();
    for (int i = 0; i < select.length; i++) {
      select[i] = builder.build(items.get(i));
      String alias = items.get(i).getAlias();
      if (alias != null && !aliases.containsKey(alias.toLowerCase())) {
        aliases.put(alias.toLowerCase(), select[i]);
      }
    }
    ExpressionBuilder plain = new ExpressionBuilder();
    Expression where = f.getCondition() == null ? null : plain.build(f.getCondition());
    List<Expression> groupBy = new ArrayList<Expression>();
    if (f.getGroupBy() != null) {
      for (Expression2 g : f.getGroupBy()) {
        groupBy.add(plain.build(g));
      }
    }
    // HAVING: a name of an aggregated item of the select list stands for that item
    Expression having = null;
    if (f.getHaving() instanceof Expression2) {
      ColumnList<Column> list = new ColumnList<Column>(items);
      having = builder.build(new HavingColumnResolver(list).transform(SqlClause.HAVING, (Expression2) f.getHaving()));
    }
    builder.setAliases(aliases);
    List<Expression> orderKeys = new ArrayList<Expression>();
    List<OrderItem> orderItems = new ArrayList<OrderItem>();
    if (statement != null && statement.getOrderBy() != null) {
      for (Object o : statement.getOrderBy()) {
        OrderItem item = (OrderItem) o;
        orderItems.add(item);
        orderKeys.add(orderKey(item.getExpression(), select, builder));
      }
    }
    builder.setAliases(null);
    boolean grouped = f.getGroupBy() != null || !aggregates.isEmpty();
    if (grouped && f.getGroupBy() != null) {
      checkGrouped(items, f.getGroupBy());
    }

    // the output columns
    ColumnInfo[] out = new ColumnInfo[select.length];
    for (int i = 0; i < select.length; i++) {
      out[i] = outputColumn(i, items.get(i), select[i]);
    }

    // WHERE
    ArrayRow current = new ArrayRow(in, null);
    List<Object[]> kept = new ArrayList<Object[]>();
    for (Object[] v : rows) {
      current.setValues(v);
      context.setEvaluatedRow(current);
      if (where == null || Boolean.TRUE.equals(ConditionExpression.toBoolean(where.evaluate(context, current)))) {
        kept.add(v);
      }
    }

    // GROUP BY, the aggregates and HAVING
    List<ArrayRow> records = new ArrayList<ArrayRow>();
    if (grouped) {
      Context ordering = new Context(context);
      SortedKeyMap<KeyRow, GroupRow> groups = new SortedKeyMap<KeyRow, GroupRow>(ordering);
      List<GroupRow> order = new ArrayList<GroupRow>();
      for (Object[] v : kept) {
        current.setValues(v);
        context.setEvaluatedRow(current);
        KeyRow key = new KeyRow();
        for (Expression g : groupBy) {
          key.add(new ConstantValue2(g.evaluate(context, current), Types.OTHER, null));
        }
        GroupRow group = groups.get(key);
        if (group == null) {
          group = newGroup(in, v, aggregates);
          groups.put(key, group);
          order.add(group);
        }
        for (AccumulatedValue a : aggregates) {
          a.accumulate(context, current, group.getAccumulator(a.getSlot()));
        }
      }
      if (groupBy.isEmpty() && order.isEmpty()) {
        order.add(newGroup(in, null, aggregates));
      }
      for (GroupRow g : groupBy.isEmpty() ? order : new ArrayList<GroupRow>(groups.values())) {
        context.setEvaluatedRow(g);
        if (having == null || Boolean.TRUE.equals(ConditionExpression.toBoolean(having.evaluate(context, g)))) {
          records.add(g);
        }
      }
    } else {
      if (having != null) {
        throw Messages.create("Formula", "HAVING needs GROUP BY or an aggregate in the select list.", new Object[0]);
      }
      for (Object[] v : kept) {
        records.add(new ArrayRow(in, v));
      }
    }

    // ROW_NUMBER by its OVER clause, before ORDER BY (which may sort by it)
    numbering = number(records, builder.getWindows());

    // ORDER BY
    if (!orderKeys.isEmpty()) {
      records = sort(records, orderKeys, orderItems);
    }

    // the select list (ROW_NUMBER without OVER numbers the rows in the order of the result)
    List<Object[]> values = new ArrayList<Object[]>();
    for (int r = 0; r < records.size(); r++) {
      ArrayRow rec = records.get(r);
      rowNumber = numbering != null ? numbering.get(rec).intValue() : r + 1;
      context.setEvaluatedRow(rec);
      Object[] o = new Object[select.length];
      for (int i = 0; i < select.length; i++) {
        Object v = select[i].evaluate(context, rec);
        o[i] = select[i] instanceof ColumnExpression ? v : context.getConverter().convert(v, out[i].getType(), -1, null);
      }
      values.add(o);
    }
    rowNumber = -1;

    // DISTINCT
    if (f.isDistinct()) {
      values = distinct(values, new Context(context));
    }

    // OFFSET and LIMIT
    int offset = statement == null || optimized ? -1 : statement.getOffset();
    int limit = statement == null ? -1 : statement.getLimit();
    if (offset > 0) {
      values = offset >= values.size() ? new ArrayList<Object[]>() : new ArrayList<Object[]>(values.subList(offset, values.size()));
    }
    if (limit >= 0 && limit < values.size()) {
      values = new ArrayList<Object[]>(values.subList(0, limit));
    }
    result = new DefaultOutcome(this, values, out);
  }

  private GroupRow newGroup(ColumnInfo[] in, Object[] firstRow, List<AccumulatedValue> aggregates) throws Exception {
    AggregateFunction.Accumulator[] acc = new AggregateFunction.Accumulator[aggregates.size()];
    for (int i = 0; i < acc.length; i++) {
      acc[i] = aggregates.get(i).createAccumulator(context);
    }
    return new GroupRow(in, firstRow, acc);
  }

  /** The columns of the select list: * and t.* give the (visible) columns of the rows read. */
  private static List<Column> expand(ColumnList<Column> columns, ColumnInfo[] in) throws Exception {
    List<Column> items = new ArrayList<Column>();
    for (Column c : columns) {
      if (!(c instanceof TableReference)) {
        items.add(c);
        continue;
      }
      QualifiedName t = ((TableReference) c).getTable();
      boolean found = false;
      for (ColumnInfo info : in) {
        if (info.isHidden()) {
          continue;
        }
        if (t != null && !t.getTable().equalsIgnoreCase(info.getTableName())) {
          continue;
        }
        found = true;
        QualifiedName table = StringUtil.isEmpty(info.getTableName()) ? null : new QualifiedName(info.getTableName());
        items.add(new ColumnDef(table, info.getName()));
      }
      if (t != null && !found) {
        throw Messages.create("Formula", "The table {0} of {1} is not in FROM.", new Object[] { t.getTable(), c });
      }
    }
    return items;
  }

  /** The key of an ORDER BY item: a select item by its position (ORDER BY 2) or alias, else the expression. */
  private static Expression orderKey(Expression2 e, Expression[] select, ExpressionBuilder builder) throws Exception {
    if (e instanceof FormulaValue2 && !((FormulaValue2) e).isParameter()
        && ((FormulaValue2) e).getValue().getValue() instanceof Integer) {
      int position = ((Integer) ((FormulaValue2) e).getValue().getValue()).intValue();
      if (position < 1 || position > select.length) {
        throw Messages.create("Formula", "The ORDER BY position {0} is out of the range of the select list.",
            new Object[] { Integer.valueOf(position) });
      }
      return select[position - 1];
    }
    return builder.build(e);
  }

  /** The column a select item gives: a column read keeps its metadata under the item's name. */
  private ColumnInfo outputColumn(int index, Column item, Expression e) throws Exception {
    String name = item.getAlias();
    if (e instanceof ColumnExpression && !((ColumnExpression) e).isOuter(context)) {
      ColumnInfo c = ((ColumnExpression) e).locate(context);
      return new ColumnFactory(index, c.getCatalog(), c.getSchema(), c.getBaseTableName(), c.getTableName(),
          c.getBaseColumnName(), name, c.getType(), c.getSubType(), c.getLength(), c.getPrecision(), c.getScale(),
          c.isPrimaryKey(), c.isAutoIncrement(), c.isCaseSensitive(), c.isNullable(), c.isReadOnly(), false,
          c.isCurrency(), name, c.getDescription(), c.getAttributes());
    }
    TypeInfo t = e.resolveType(context);
    int type = t.type == Types.OTHER || t.type == Types.NULL ? Types.VARCHAR : t.type;
    int length = t.length > 0 ? t.length : TypeResolver.resolve(null, type, null, null, null, false)[2];
    return new ColumnFactory(index, "", "", "", "", name, name, type, 0, length, t.precision, t.scale, false, false,
        false, true, true, false, false, name, null, null);
  }

  /** In a grouped query, a column of the select list must be grouped by or be inside an aggregate. */
  private static void checkGrouped(List<Column> items, ColumnList<Expression2> groupBy) throws Exception {
    List<String> grouped = new ArrayList<String>();
    for (Expression2 g : groupBy) {
      grouped.add(String.valueOf(g).toLowerCase());
    }
    for (Column c : items) {
      Object e = c instanceof ExpressionColumn ? ((ExpressionColumn) c).getExpression() : c;
      String bad = ungrouped(e, grouped);
      if (bad != null) {
        throw Messages.create("Formula", "The column {0} is in the select list but neither in GROUP BY nor in an aggregate.",
            new Object[] { bad });
      }
    }
  }

  private static String ungrouped(Object e, List<String> grouped) {
    if (e == null || grouped.contains(String.valueOf(e).toLowerCase())) {
      return null;
    }
    if (e instanceof ColumnDef) {
      ColumnDef c = (ColumnDef) e;
      for (String g : grouped) {
        if (g.equals(NameResolver2.quote(c.getName()).toLowerCase()) || g.endsWith("." + NameResolver2.quote(c.getName()).toLowerCase())) {
          return null;
        }
      }
      return c.toString();
    }
    if (e instanceof SubqueryExpression) {
      return null;
    }
    if (e instanceof FunctionCall && AggregateFunction.isAggregate(((FunctionCall) e).getName())) {
      return null;
    }
    if (e instanceof ExpressionPart) {
      for (Expression2 child : ((ExpressionPart) e).getChildren()) {
        String bad = ungrouped(child, grouped);
        if (bad != null) {
          return bad;
        }
      }
    }
    return null;
  }

  /** The records in the order of ORDER BY: NULLs first ascending and last descending unless NULLS says. */
  private List<ArrayRow> sort(List<ArrayRow> records, List<Expression> keys, final List<OrderItem> items) throws Exception {
    final List<Object[]> keyValues = new ArrayList<Object[]>();
    List<Integer> index = new ArrayList<Integer>();
    for (int r = 0; r < records.size(); r++) {
      ArrayRow rec = records.get(r);
      context.setEvaluatedRow(rec);
      rowNumber = numbering != null && numbering.containsKey(rec) ? numbering.get(rec).intValue() : -1;
      Object[] k = new Object[keys.size()];
      for (int i = 0; i < k.length; i++) {
        k[i] = keys.get(i).evaluate(context, rec);
      }
      keyValues.add(k);
      index.add(Integer.valueOf(r));
    }
    final ValueComparer comparer = context.getComparer();
    Collections.sort(index, new Comparator<Integer>() {
      public int compare(Integer a, Integer b) {
        Object[] x = keyValues.get(a.intValue());
        Object[] y = keyValues.get(b.intValue());
        for (int i = 0; i < x.length; i++) {
          OrderItem item = items.get(i);
          int c;
          if (x[i] == null || y[i] == null) {
            if (x[i] == y[i]) {
              continue;
            }
            boolean nullsFirst = item.getNulls() == null ? !item.isDescending() : "FIRST".equals(item.getNulls());
            return (x[i] == null) == nullsFirst ? -1 : 1;
          }
          c = comparer.compare(x[i], y[i]);
          if (c != 0) {
            return item.isDescending() ? -c : c;
          }
        }
        return 0;
      }
    });
    List<ArrayRow> sorted = new ArrayList<ArrayRow>();
    for (Integer i : index) {
      sorted.add(records.get(i.intValue()));
    }
    return sorted;
  }

  /**
   * The row number of each record by the PARTITION BY and ORDER BY of the OVER clause of
   * ROW_NUMBER(); null when it has none (the rows are numbered in the order of the result). All
   * ROW_NUMBER calls of a query share one OVER.
   */
  private java.util.IdentityHashMap<ArrayRow, Integer> number(List<ArrayRow> records, List<FunctionCall> windows)
      throws Exception {
    java.util.IdentityHashMap<ArrayRow, Integer> numbers = new java.util.IdentityHashMap<ArrayRow, Integer>();
    FunctionCall window = null;
    for (FunctionCall w : windows) {
      if (window != null && !String.valueOf(window).equalsIgnoreCase(String.valueOf(w))) {
        throw Messages.create("Formula", "The ROW_NUMBER calls {0} and {1} have different OVER clauses.",
            new Object[] { window, w });
      }
      window = w;
    }
    if (window == null || !window.isWindow()
        || (window.getPartitionBy().isEmpty() && (window.getWindowOrder() == null || window.getWindowOrder().isEmpty()))) {
      return null;
    }
    ExpressionBuilder b = new ExpressionBuilder(new ArrayList<AccumulatedValue>());
    List<Expression> keys = new ArrayList<Expression>();
    List<OrderItem> items = new ArrayList<OrderItem>();
    for (Expression2 p : window.getPartitionBy()) {
      keys.add(b.build(p));
      items.add(new OrderItem(p, false));
    }
    for (OrderItem o : window.getWindowOrder()) {
      keys.add(b.build(o.getExpression()));
      items.add(o);
    }
    List<ArrayRow> sorted = sort(records, keys, items);
    ValueComparer comparer = context.getComparer();
    int partitions = window.getPartitionBy().size();
    Object[] previous = null;
    int n = 0;
    for (ArrayRow rec : sorted) {
      context.setEvaluatedRow(rec);
      Object[] part = new Object[partitions];
      for (int i = 0; i < partitions; i++) {
        part[i] = keys.get(i).evaluate(context, rec);
      }
      boolean same = previous != null;
      for (int i = 0; same && i < partitions; i++) {
        same = (part[i] == null && previous[i] == null)
            || (part[i] != null && previous[i] != null && comparer.compare(part[i], previous[i]) == 0);
      }
      n = same ? n + 1 : 1;
      previous = part;
      numbers.put(rec, Integer.valueOf(n));
    }
    return numbers;
  }

  /** The rows without repeats (first occurrences kept, in order). */
  private static List<Object[]> distinct(List<Object[]> values, Context ordering) {
    SortedKeyMap<KeyRow, Boolean> seen = new SortedKeyMap<KeyRow, Boolean>(ordering);
    List<Object[]> unique = new ArrayList<Object[]>();
    for (Object[] v : values) {
      KeyRow key = new KeyRow(v, null);
      if (seen.get(key) == null) {
        seen.put(key, Boolean.TRUE);
        unique.add(v);
      }
    }
    return unique;
  }

  // ---- RowSource

  /** The number of the row being evaluated (ROW_NUMBER), -1 outside the select list. */
  @Override
  public int getRowNumber() {
    return rowNumber;
  }

  /** The rows of the result as cell texts, one range of the given column. */
  @Override
  public CellRangeSource getCursor(final int index) throws ProviderException {
    if (result == null) {
      throw new ProviderException("EvaluationEngine", Messages.format("The statement was not evaluated."));
    }
    return new CellRangeSource() {
      public int getCount() {
        return result.getRowCount();
      }

      public String getRange(int rowIndex, int columnIndex) throws ProviderException {
        Object row = result.getRows().get(rowIndex);
        Object v = ((Object[]) row)[columnIndex < 0 ? index : columnIndex];
        return new Converter().asString(v, null);
      }
    };
  }

  @Override
  public void execute() throws ProviderException {
    try {
      prepare();
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("EvaluationEngine", StringUtil.getMessage(e), e);
    }
  }

  // ---- EvalRow

  private DefaultOutcome result() throws Exception {
    if (result == null) {
      prepare();
    }
    return result;
  }

  @Override
  public boolean next() throws Exception {
    return result().next();
  }

  @Override
  public boolean previous() throws Exception {
    return result().previous();
  }

  @Override
  public boolean moveTo(int row) throws Exception {
    return result().moveTo(row);
  }

  @Override
  public boolean isAfterLast() throws Exception {
    return result().isAfterLast();
  }

  @Override
  public int getRowIndex() throws Exception {
    return result().getRowIndex();
  }

  @Override
  public int getRowCount() throws Exception {
    return result().getRowCount();
  }

  @Override
  public Object getValue(int index) throws Exception {
    return result().getValue(index);
  }

  @Override
  public ColumnInfo[] getColumns() throws Exception {
    return result().getColumns();
  }

  @Override
  public void close() throws Exception {
    if (result != null) {
      result.close();
    }
    if (context != null) {
      context.close();
    }
  }
}
