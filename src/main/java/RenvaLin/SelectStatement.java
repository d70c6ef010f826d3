package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A SELECT (or queries combined by UNION, EXCEPT, INTERSECT) run by the engine. The first stage
 * reads the tables of FROM: a table of the workbook through the provider's route (the SELECT
 * operation, with LIMIT passed down where nothing else needs the rows), a system table (sys_...),
 * a derived table ((SELECT ...) AS t) or the DUAL row; joins them (JOIN, LEFT, RIGHT, FULL, CROSS,
 * CROSS APPLY, OUTER APPLY, and the cross product of the tables listed with commas). The
 * EvaluationEngine evaluates the rest of the statement over those rows.
 */
class SelectStatement extends ExecutableStatement {
  /** The key under which a statement's evaluation contexts share the tables read once. */
  static final String SCANS = "engine.scans";

  @Override
  protected EvalRow createRows() throws Exception {
    AbstractBlockState query = session.getBlockState();
    FormulaContext context = new FormulaContext(runtime, query, null);
    context.resources.put(SCANS, new Hashtable<String, DefaultOutcome>());
    try {
      return evaluate(source, runtime, query, context, null, new boolean[1]);
    } finally {
      context.close();
    }
  }

  /** Evaluates a query inside another (a subquery): it may read the columns of the current row of outer. */
  static DefaultOutcome evaluate(EvalContext outer, AbstractBlockState query, boolean[] correlated) throws Exception {
    ConnectionBase connection = outer.getDatabase();
    FormulaEvaluationContext source = connection.getEngine();
    return evaluate(source, connection, query, outer, outer, correlated);
  }

  /**
   * Evaluates a query. shared is the context whose resources the contexts of the query share (the
   * tables read once), outer the context of the query around it or null.
   */
  static DefaultOutcome evaluate(FormulaEvaluationContext source, Capabilities runtime, AbstractBlockState query,
      EvalContext shared, EvalContext outer, boolean[] correlated) throws Exception {
    if (query instanceof SetOperation) {
      return combine(source, runtime, (SetOperation) query, shared, outer, correlated);
    }
    if (!(query instanceof Formula)) {
      throw new ProviderException("Formula", Messages.format("The statement {0} is not a query.", query));
    }
    Formula f = (Formula) query;
    FormulaContext context = context(runtime, f, shared, outer);
    if (TableFunctions.isTableFunctionQuery(f)) {
      DefaultOutcome rows = TableFunctions.evaluate(f, context);
      if (context.isCorrelated()) {
        correlated[0] = true;
      }
      return rows;
    }
    DefaultOutcome rows = new SelectStatement().from(source, runtime, f, context, correlated);
    EvaluationEngine engine = new EvaluationEngine(runtime, f, rows);
    engine.setContext(context);
    engine.setColumnResolver(new ColumnResolver(rows.getColumns()));
    engine.setOptimized(false);
    engine.prepare();
    if (context.isCorrelated()) {
      correlated[0] = true;
    }
    return engine.getResult();
  }

  /** A context for a part of a query, sharing the tables read with the shared context. */
  private static FormulaContext context(Capabilities runtime, Node query, EvalContext shared, EvalContext outer) {
    FormulaContext context = new FormulaContext(runtime, query, null);
    context.setOuter(outer);
    if (shared != null && shared.resources.get(SCANS) != null) {
      context.resources.put(SCANS, shared.resources.get(SCANS));
    }
    return context;
  }

  // ---- UNION, EXCEPT, INTERSECT

  private static DefaultOutcome combine(FormulaEvaluationContext source, Capabilities runtime, SetOperation query,
      EvalContext shared, EvalContext outer, boolean[] correlated) throws Exception {
    DefaultOutcome left = evaluate(source, runtime, query.getLeft(), shared, outer, correlated);
    DefaultOutcome right = evaluate(source, runtime, query.getRight(), shared, outer, correlated);
    ColumnInfo[] columns = left.getColumns();
    if (columns.length != right.getColumns().length) {
      throw new ProviderException("Formula", Messages.format(
          "Queries combined using a {0} operator must have an equal number of expressions in their target lists",
          query.getOperator()));
    }
    FormulaContext context = context(runtime, query, shared, outer);
    Context ordering = new Context(context);
    List<Object[]> rows = new ArrayList<Object[]>();
    String op = query.getOperator();
    if (op.equals("UNION") && query.isAll()) {
      ResultSetChain chain = new ResultSetChain();
      chain.addResultSet(left);
      chain.addResultSet(right);
      while (chain.next()) {
        Object[] v = new Object[columns.length];
        for (int i = 0; i < v.length; i++) {
          v[i] = chain.getValue(i);
        }
        rows.add(v);
      }
    } else {
      SortedKeyMap<KeyRow, Boolean> rightRows = new SortedKeyMap<KeyRow, Boolean>(ordering);
      while (right.next()) {
        rightRows.put(new KeyRow(right.getCurrent(), null), Boolean.TRUE);
      }
      SortedKeyMap<KeyRow, Boolean> seen = new SortedKeyMap<KeyRow, Boolean>(ordering);
      while (left.next()) {
        Object[] v = left.getCurrent();
        KeyRow key = new KeyRow(v, null);
        boolean inRight = rightRows.get(key) != null;
        if ((op.equals("EXCEPT") && inRight) || (op.equals("INTERSECT") && !inRight)) {
          continue;
        }
        if (query.isAll() || seen.get(key) == null) {
          seen.put(key, Boolean.TRUE);
          rows.add(v);
        }
      }
      if (op.equals("UNION")) {
        right.moveTo(-1);
        while (right.next()) {
          Object[] v = right.getCurrent();
          KeyRow key = new KeyRow(v, null);
          if (seen.get(key) == null) {
            seen.put(key, Boolean.TRUE);
            rows.add(v);
          }
        }
      }
    }
    ColumnInfo[] out = new ColumnInfo[columns.length];
    for (int i = 0; i < out.length; i++) {
      out[i] = retag(i, columns[i], "");
    }
    DefaultOutcome combined = new DefaultOutcome(query, rows, out);
    if (query.getOrderBy() == null && query.getLimit() < 0 && query.getOffset() < 0) {
      return combined;
    }
    Formula order = new Formula((ColumnList<Column>) null, null);
    order.getColumns().add(new TableReference(null));
    order.setOrderBy(query.getOrderBy());
    order.setLimit(query.getLimit());
    order.setOffset(query.getOffset());
    EvaluationEngine engine = new EvaluationEngine(runtime, order, combined);
    engine.setContext(context);
    engine.prepare();
    return engine.getResult();
  }

  // ---- FROM

  /** The rows of the FROM of the query: its tables read and joined (the DUAL row without FROM). */
  DefaultOutcome from(FormulaEvaluationContext source, Capabilities runtime, Formula f, FormulaContext context,
      boolean[] correlated) throws Exception {
    ColumnList<QualifiedName> tables = f.getOperands();
    if (tables == null || tables.isEmpty()) {
      return dual(runtime);
    }
    DefaultOutcome rows = null;
    for (QualifiedName t : tables) {
      DefaultOutcome item = table(source, runtime, t, f, context, correlated, tables.size() == 1 && !t.hasJoin());
      for (QualifiedName n = t; n.hasJoin(); n = n.getJoin().getTable()) {
        item = join(source, runtime, item, n.getJoin(), f, context, correlated);
      }
      rows = rows == null ? item : join(source, runtime, rows, new JoinSpec(JoinKind.CROSS, null, null), item, f, context, correlated);
    }
    return rows;
  }

  /** The DUAL table: one row of its one column. */
  static DefaultOutcome dual(Capabilities runtime) throws ProviderException {
    java.util.Vector<Object> one = new java.util.Vector<Object>();
    one.add(null);
    return (DefaultOutcome) new RowSourceBuilder(runtime, null).withColumns(TypeResolver.resolveColumns(null, null, "dual"), one).build();
  }

  /** The name a table of FROM is known by: its alias, else its name. */
  static String alias(QualifiedName t) {
    return t.hasAlias() ? t.getAlias() : t.getTable();
  }

  /** The rows of one table of FROM, its columns known by the table's alias. */
  private DefaultOutcome table(FormulaEvaluationContext source, Capabilities runtime, QualifiedName t, Formula f,
      FormulaContext context, boolean[] correlated, boolean alone) throws Exception {
    String alias = alias(t);
    DefaultOutcome rows;
    if (t.getQuery() != null) {
      rows = evaluate(source, runtime, (AbstractBlockState) t.getQuery(), context, context.getOuter(), correlated);
    } else if (t.getTable().equalsIgnoreCase("DUAL") && StringUtil.isEmpty(t.getSchema())) {
      rows = dual(runtime);
    } else if (t.getTable().regionMatches(true, 0, "sys_", 0, 4)) {
      rows = systemTable(source, runtime, t);
    } else {
      int limit = alone ? pushableLimit(f) : -1;
      rows = scan(source, t, limit, context);
    }
    ColumnInfo[] in = rows.getColumns();
    ColumnInfo[] columns = new ColumnInfo[in.length];
    for (int i = 0; i < in.length; i++) {
      columns[i] = retag(i, in[i], alias);
    }
    return new DefaultOutcome(rows.getSource(), rows.getRows(), columns);
  }

  /** The column at the index, known by the table name given. */
  static ColumnInfo retag(int index, ColumnInfo c, String table) {
    String base = StringUtil.isEmpty(c.getBaseTableName()) ? table : c.getBaseTableName();
    return new ColumnFactory(index, c.getCatalog(), c.getSchema(), base, table, c.getBaseColumnName(), c.getName(),
        c.getType(), c.getSubType(), c.getLength(), c.getPrecision(), c.getScale(), c.isPrimaryKey(), c.isAutoIncrement(),
        c.isCaseSensitive(), c.isNullable(), c.isReadOnly(), c.isHidden(), c.isCurrency(), c.getLabel(),
        c.getDescription(), c.getAttributes());
  }

  /**
   * The number of rows the source may stop after: LIMIT plus OFFSET when the query reads one table
   * and nothing but the rows in the sheet's order decides which rows it gives; else -1 (all rows).
   */
  static int pushableLimit(Formula f) {
    if (f.getLimit() < 0 || f.getCondition() != null || f.getGroupBy() != null || f.getHaving() != null
        || f.isDistinct() || f.getOrderBy() != null) {
      return -1;
    }
    for (Column c : f.getColumns()) {
      if (hasAggregate(c)) {
        return -1;
      }
    }
    return f.getLimit() + Math.max(0, f.getOffset());
  }

  private static boolean hasAggregate(Object e) {
    if (e instanceof FunctionCall && (AggregateFunction.isAggregate(((FunctionCall) e).getName())
        || ((FunctionCall) e).isWindow() || "ROW_NUMBER".equalsIgnoreCase(((FunctionCall) e).getName()))) {
      return true;
    }
    if (e instanceof ExpressionPart && !(e instanceof SubqueryExpression)) {
      for (Expression2 child : ((ExpressionPart) e).getChildren()) {
        if (hasAggregate(child)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Reads a table of the workbook through the provider's route; a statement reads each table once. */
  @SuppressWarnings("unchecked")
  private static DefaultOutcome scan(FormulaEvaluationContext source, QualifiedName t, int limit, EvalContext context)
      throws Exception {
    Hashtable<String, DefaultOutcome> scans = (Hashtable<String, DefaultOutcome>) context.resources.get(SCANS);
    String key = (t.getCatalog() + "." + t.getSchema() + "." + t.getTable()).toLowerCase() + "|" + limit;
    if (scans != null && scans.containsKey(key)) {
      DefaultOutcome cached = scans.get(key);
      return new DefaultOutcome(cached.getSource(), cached.getRows(), cached.getColumns());
    }
    Formula scan = new Formula((ColumnList<Column>) null, new QualifiedName(t.getCatalog(), t.getSchema(), t.getTable()));
    scan.getColumns().add(new TableReference(null));
    scan.setLimit(limit);
    ResultSource route = source.getDelegate();
    Row row = route.prepare(new Selector(new ArgumentList(scan), Selector.TABLE_SCAN));
    EvalRow rows = route.execute(row, null, 0);
    ColumnInfo[] columns = rows.getColumns();
    List<Object[]> values = new ArrayList<Object[]>();
    try {
      while (rows.next()) {
        Object[] v = new Object[columns.length];
        for (int i = 0; i < v.length; i++) {
          v[i] = rows.getValue(i);
        }
        values.add(v);
      }
    } finally {
      rows.close();
      row.close();
    }
    DefaultOutcome result = new DefaultOutcome(source, values, columns);
    if (scans != null) {
      scans.put(key, result);
    }
    return result;
  }

  /** The rows of a system table (sys_tables, sys_identity ...). */
  private static DefaultOutcome systemTable(FormulaEvaluationContext source, Capabilities runtime, QualifiedName t)
      throws Exception {
    ConnectionBase connection = (ConnectionBase) runtime;
    AbstractSysTable sys = new SysTableFactory().createTable(connection.getCatalog(), connection.getSchema(), t.getTable(),
        new SysTableSettings());
    ColumnInfo[] columns = sys.getColumns(connection.getResultSource());
    List<AttributeReader> records = sys.execute(connection.getResultSource(), null, null);
    List<Object[]> values = new ArrayList<Object[]>();
    for (AttributeReader r : records) {
      Object[] v = new Object[columns.length];
      for (int i = 0; i < v.length; i++) {
        v[i] = TypeConverter.convert(r.get(columns[i].getName()), columns[i].getType());
      }
      values.add(v);
    }
    return new DefaultOutcome(source, values, columns);
  }

  // ---- joins

  private DefaultOutcome join(FormulaEvaluationContext source, Capabilities runtime, DefaultOutcome left, JoinSpec j,
      Formula f, FormulaContext context, boolean[] correlated) throws Exception {
    JoinKind kind = j.getType() instanceof JoinKind ? (JoinKind) j.getType() : JoinKind.INNER;
    if (kind.isApply() || CrossApplyRewriter.isCrossApplyTable(j.getTable())) {
      return apply(source, runtime, left, j, kind, f, context, correlated);
    }
    DefaultOutcome right = table(source, runtime, j.getTable(), f, context, correlated, false);
    return join(source, runtime, left, j, right, f, context, correlated);
  }

  /** Joins two row sets by the join's kind and ON condition (nested loops). */
  DefaultOutcome join(FormulaEvaluationContext source, Capabilities runtime, DefaultOutcome left, JoinSpec j,
      DefaultOutcome right, Formula f, FormulaContext context, boolean[] correlated) throws Exception {
    JoinKind kind = j.getType() instanceof JoinKind ? (JoinKind) j.getType() : JoinKind.INNER;
    ColumnInfo[] columns = concat(left.getColumns(), right.getColumns());
    FormulaContext on = context(runtime, f, context, context.getOuter());
    on.setColumnResolver(new ColumnResolver(columns), columns);
    Expression condition = j.getCondition() == null ? null : new ExpressionBuilder().build(j.getCondition());
    List<?> lrows = left.getRows();
    List<?> rrows = right.getRows();
    int lw = left.getColumns().length;
    int rw = right.getColumns().length;
    boolean[] rightMatched = new boolean[rrows.size()];
    List<Object[]> rows = new ArrayList<Object[]>();
    ArrayRow current = new ArrayRow(columns, null);
    for (Object l : lrows) {
      boolean matched = false;
      for (int r = 0; r < rrows.size(); r++) {
        Object[] v = concat((Object[]) l, (Object[]) rrows.get(r), lw, rw);
        if (condition != null) {
          current.setValues(v);
          on.setEvaluatedRow(current);
          if (!Boolean.TRUE.equals(ConditionExpression.toBoolean(condition.evaluate(on, current)))) {
            continue;
          }
        }
        matched = true;
        rightMatched[r] = true;
        rows.add(v);
      }
      if (!matched && kind.keepsLeft()) {
        rows.add(concat((Object[]) l, null, lw, rw));
      }
    }
    if (kind.keepsRight()) {
      for (int r = 0; r < rrows.size(); r++) {
        if (!rightMatched[r]) {
          rows.add(concat(null, (Object[]) rrows.get(r), lw, rw));
        }
      }
    }
    if (on.isCorrelated()) {
      correlated[0] = true;
    }
    return new DefaultOutcome(left.getSource(), rows, columns);
  }

  /** CROSS APPLY and OUTER APPLY: the derived table is evaluated for each row of the left side. */
  private DefaultOutcome apply(FormulaEvaluationContext source, Capabilities runtime, DefaultOutcome left, JoinSpec j,
      JoinKind kind, Formula f, FormulaContext context, boolean[] correlated) throws Exception {
    QualifiedName t = j.getTable();
    FormulaContext lateral = context(runtime, f, context, context.getOuter());
    lateral.setColumnResolver(new ColumnResolver(left.getColumns()), left.getColumns());
    AbstractBlockState query = (AbstractBlockState) t.getQuery();
    ArrayRow current = new ArrayRow(left.getColumns(), null);
    List<Object[]> rows = new ArrayList<Object[]>();
    ColumnInfo[] rightColumns = null;
    int lw = left.getColumns().length;
    for (Object l : left.getRows()) {
      current.setValues((Object[]) l);
      lateral.setEvaluatedRow(current);
      DefaultOutcome r = evaluate(source, runtime, query, lateral, lateral, correlated);
      rightColumns = r.getColumns();
      int rw = rightColumns.length;
      boolean any = false;
      while (r.next()) {
        any = true;
        rows.add(concat((Object[]) l, r.getCurrent(), lw, rw));
      }
      if (!any && kind.keepsLeft()) {
        rows.add(concat((Object[]) l, null, lw, rw));
      }
    }
    if (rightColumns == null) {
      lateral.setEvaluatedRow(null);
      rightColumns = evaluate(source, runtime, query, lateral, lateral, correlated).getColumns();
    }
    ColumnInfo[] named = new ColumnInfo[rightColumns.length];
    for (int i = 0; i < named.length; i++) {
      named[i] = retag(i, rightColumns[i], alias(t));
    }
    return new DefaultOutcome(left.getSource(), rows, concat(left.getColumns(), named));
  }

  private static ColumnInfo[] concat(ColumnInfo[] a, ColumnInfo[] b) {
    ColumnInfo[] c = new ColumnInfo[a.length + b.length];
    for (int i = 0; i < a.length; i++) {
      c[i] = retag(i, a[i], a[i].getTableName());
    }
    for (int i = 0; i < b.length; i++) {
      c[a.length + i] = retag(a.length + i, b[i], b[i].getTableName());
    }
    return c;
  }

  private static Object[] concat(Object[] a, Object[] b, int aw, int bw) {
    Object[] c = new Object[aw + bw];
    if (a != null) {
      System.arraycopy(a, 0, c, 0, Math.min(aw, a.length));
    }
    if (b != null) {
      System.arraycopy(b, 0, c, aw, Math.min(bw, b.length));
    }
    return c;
  }
}
