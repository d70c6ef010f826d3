package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Plans a query for a source that runs SQL: the cache database of the connection, which the
 * queries of an Offline connection read (SqlEngine). CapabilityChecker judges, by the SQL the
 * database runs (the SQLCapabilities of its description), how much of the query it runs: all of it,
 * and the database runs the query; part of it, and the rewriter that the kind of the select chooses
 * (SelectAnalysis, TableRewriter.create) splits it, the database giving the rows of the part it runs
 * (a nested table, a derived table, or the tables read whole) and the engine running the rest over
 * those rows; none of it, and the engine runs the query as it does without the cache (null).
 * Subqueries of the part the engine runs are read as the engine reads them.
 */
class SourcePlanner {
  private final ConnectionBase connection;
  private final JdbcProvider database;

  SourcePlanner(ConnectionBase connection, JdbcProvider database) {
    this.connection = connection;
    this.database = database;
  }

  /**
   * The rows of the query of the scope from the cache database of the connection, or null when the
   * engine runs it all (another statement, or no cache database named).
   */
  static EvalRow run(ConnectionBase connection, QueryScope scope) throws Exception {
    Node node = scope.getStatement() == null ? null : scope.getStatement().getNode();
    if (!(node instanceof Formula || node instanceof SetOperation) || !connection.getCacheManager().isEnabled()) {
      return null;
    }
    return new SourcePlanner(connection, connection.getCacheManager().getStore().getDatabase()).plan(scope);
  }

  /**
   * The context that describes what the database runs: aggregates, joins (MySQL and MariaDB no
   * FULL JOIN; tables listed with commas are read whole, as QueryRewriter keeps only the first),
   * subqueries, GROUP BY, HAVING, ORDER BY, and LIMIT and OFFSET when its dialect writes them; the
   * whole of a WHERE; constant columns.
   */
  static ConnectionBase describe(JdbcProvider database) {
    String name = database.getDialect().getName();
    boolean noFullJoin = "MySQL".equalsIgnoreCase(name) || "MariaDB".equalsIgnoreCase(name);
    String capabilities = "aggs,countdistinct,subqueries,groupby,having,orderby,innerjoins,outerjoins,crossjoins"
        + (noFullJoin ? "" : ",fulljoins")
        + (database.getDialect().supportsLimitClause() ? ",limit,offset" : "");
    Properties p = new Properties();
    p.setProperty(Capability.SQLCapabilities, capabilities);
    p.setProperty(Capability.SQLCapabilityCriteria, CapabilityChecker.FULL_LABEL);
    p.setProperty(Capability.SourceResolvesConstantColumns, "true");
    return new ConnectionBase(p);
  }

  /** The rows of the query of the scope, or null when the engine runs it all (a table is not in the database ...). */
  EvalRow plan(QueryScope scope) throws Exception {
    ArgumentList statement = scope.getStatement();
    Node node = statement == null ? null : statement.getNode();
    if (!(node instanceof Formula || node instanceof SetOperation) || !cached(node)) {
      return null;
    }
    CapabilityChecker checker = new CapabilityChecker();
    checker.setContext(describe(database));
    AnalysisResult result = checker.analyze(new Selector(statement, Selector.QUERY));
    if (result.getSupport() == SupportLevel.Complete && runs(node)) {
      database.log("The cache database runs the query.", 3);
      return connection.getCacheManager().getStore().query(statement, scope.getParameters());
    }
    if (result.getSupport() == SupportLevel.None || !statement.getParameters().isEmpty()) {
      return null;
    }
    SelectAnalysis analysis = new SelectAnalysis((AbstractBlockState) node, checker, connection);
    RewriteKind kind = analysis.getKind();
    if (kind == RewriteKind.NoTableSelectListItem || kind == RewriteKind.Union) {
      return null;
    }
    // the rewriter of the kind; where it gives up, or gives the database a function it lacks: the FROM
    // filtered by the WHERE, or by the conditions of the WHERE whose functions the database runs (when
    // it runs the joins), else the tables read whole
    int stage = kind == null ? Integer.MAX_VALUE : kind.ordinal();
    for (int i = 0; i < 4; i++) {
      AbstractBlockState plan = null;
      if (i == 0 && kind != null) {
        plan = TableRewriter.create(analysis).getRewritten(scope);
      } else if (i == 1 && stage > RewriteKind.Where.ordinal()) {
        plan = new GroupingRewriter(analysis).getRewritten(scope);
      } else if (i == 2 && stage > RewriteKind.Join.ordinal()) {
        List<Expression2> kept = new ArrayList<Expression2>();
        for (Expression2 c : ExpressionUtils.conjuncts(((Formula) node).getCondition())) {
          if (runs(c)) {
            kept.add((Expression2) c.clone());
          }
        }
        plan = SubqueryRewriter.nest(analysis, ExpressionUtils.and(kept));
      } else if (i == 3) {
        plan = new FullRewriter(analysis).getRewritten(scope);
      }
      if (plan instanceof Formula && runs(pushed((Formula) plan))) {
        database.log("The cache database runs part of the query (" + (kind == null ? "functions it lacks" : kind) + "): " + plan, 3);
        return evaluate((Formula) plan);
      }
    }
    return null;
  }

  /**
   * The functions the database runs as the engine does: the aggregates, CASE, CAST, the sign of a
   * number, and the scalar functions standard SQL and the databases share.
   */
  static final java.util.Set<String> FUNCTIONS = new java.util.HashSet<String>(java.util.Arrays.asList("COUNT", "SUM", "AVG",
      "MIN", "MAX", "CASE", "CAST", "NEGATE", "UPPER", "LOWER", "ABS", "ROUND", "COALESCE", "NULLIF"));

  /** Whether every function the query calls (its subqueries', derived tables' and joins' included) is one the database runs. */
  static boolean runs(Node node) {
    if (node == null) {
      return true;
    }
    if (node instanceof SetOperation) {
      return runs(((SetOperation) node).getLeft()) && runs(((SetOperation) node).getRight());
    }
    List<ExpressionPart> parts = new ArrayList<ExpressionPart>();
    node.collectExpressions(parts);
    for (ExpressionPart p : parts) {
      if (!runs(p)) {
        return false;
      }
    }
    return true;
  }

  private static boolean runs(ExpressionPart e) {
    if (e instanceof SubqueryExpression) {
      return runs(((SubqueryExpression) e).getQuery());
    }
    if (e instanceof FunctionCall && (((FunctionCall) e).isWindow() || !FUNCTIONS.contains(((FunctionCall) e).getName().toUpperCase()))) {
      return false;
    }
    for (Expression2 child : e.getChildren()) {
      if (child != null && !runs(child)) {
        return false;
      }
    }
    return true;
  }

  /** The part of a rewritten select the database runs: the query of its first table (a chain of joins read), or null (tables read whole). */
  private static Node pushed(Formula plan) {
    QualifiedName first = plan.getOperands().isEmpty() ? null : plan.getOperands().get(0);
    if (first == null) {
      return null;
    }
    if (first.getNestedTable() != null) {
      return first.getNestedTable().getQuery() != null ? first.getNestedTable().getQuery()
          : new Formula((ColumnList<Column>) null, first.getNestedTable());
    }
    return first.getQuery();
  }

  /** Whether every table the query reads (its joins, derived tables and subqueries) is in the database. */
  private boolean cached(Node node) throws Exception {
    List<QualifiedName> tables = new ArrayList<QualifiedName>();
    collect(node, tables);
    for (QualifiedName t : tables) {
      if (!database.tableExists(new QualifiedName(t.getTable()))) {
        return false;
      }
    }
    return true;
  }

  private static void collect(Node node, List<QualifiedName> out) {
    if (node instanceof SetOperation) {
      collect(((SetOperation) node).getLeft(), out);
      collect(((SetOperation) node).getRight(), out);
      return;
    }
    if (!(node instanceof Formula)) {
      return;
    }
    for (QualifiedName t : ((Formula) node).getOperands()) {
      for (QualifiedName n = t; n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
        if (n.getQuery() != null) {
          collect(n.getQuery(), out);
        } else if (!n.isVirtual() && !n.isLocal()) {
          out.add(n);
        }
      }
    }
    List<ExpressionPart> parts = new ArrayList<ExpressionPart>();
    node.collectExpressions(parts);
    for (ExpressionPart p : parts) {
      subqueries(p, out);
    }
  }

  private static void subqueries(ExpressionPart e, List<QualifiedName> out) {
    if (e instanceof SubqueryExpression) {
      collect(((SubqueryExpression) e).getQuery(), out);
      return;
    }
    for (Expression2 child : e.getChildren()) {
      if (child != null) {
        subqueries(child, out);
      }
    }
  }

  /**
   * Runs a rewritten select: the rows of its FROM read from the database (its first table as the
   * rewriter made it, the tables joined to it read whole and joined by the engine), the rest of it
   * evaluated by the engine over them, as SelectStatement evaluates a select. Null when a table
   * can't be read from the database.
   */
  DefaultOutcome evaluate(Formula plan) throws Exception {
    FormulaEvaluationContext engine = connection.getEngine();
    FormulaContext context = new FormulaContext(connection, plan, null);
    boolean[] correlated = new boolean[1];
    try {
      DefaultOutcome rows = null;
      ColumnList<QualifiedName> tables = plan.getOperands();
      for (int i = 0; i < tables.size(); i++) {
        QualifiedName t = tables.get(i);
        DefaultOutcome item = i == 0 ? first(t) : read(t);
        if (item == null) {
          return null;
        }
        for (QualifiedName n = t; n.hasJoin(); n = n.getJoin().getTable()) {
          DefaultOutcome right = read(n.getJoin().getTable());
          if (right == null) {
            return null;
          }
          item = new SelectStatement().join(engine, connection, item, n.getJoin(), right, plan, context, correlated);
        }
        rows = rows == null ? item
            : new SelectStatement().join(engine, connection, rows, new JoinSpec(JoinKind.CROSS, null, null), item, plan, context, correlated);
      }
      EvaluationEngine evaluation = new EvaluationEngine(connection, plan, rows);
      evaluation.setContext(context);
      evaluation.setColumnResolver(new ColumnResolver(rows.getColumns()));
      evaluation.setOptimized(false);
      evaluation.prepare();
      return evaluation.getResult();
    } finally {
      context.close();
    }
  }

  /**
   * The rows of the first table of a rewritten select: a nested table (its chain of joins, filtered,
   * sorted and paged as its query says) with the columns of each of its tables known by that table;
   * a derived table, whose query the database runs; or a table read whole.
   */
  private DefaultOutcome first(QualifiedName t) throws Exception {
    if (t.getNestedTable() != null) {
      QualifiedName nested = t.getNestedTable();
      Formula read = nested.getQuery() instanceof Formula ? (Formula) nested.getQuery().clone()
          : new Formula((ColumnList<Column>) null, nested);
      List<QualifiedName> chain = new ArrayList<QualifiedName>();
      for (QualifiedName n = read.getTableName(); n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
        if (n.isVirtual() || n.isLocal() || n.getNestedTable() != null) {
          return null;
        }
        chain.add(n);
      }
      ColumnList<Column> columns = new ColumnList<Column>();
      for (QualifiedName n : chain) {
        columns.add(new TableReference(new QualifiedName(SelectStatement.alias(n))));
      }
      read.setColumns(columns);
      DefaultOutcome rows = query(read);
      ColumnInfo[] in = rows.getColumns();
      ColumnInfo[] out = new ColumnInfo[in.length];
      int i = 0;
      for (QualifiedName n : chain) {
        int count = database.getColumns(null, null, n.getTable(), null).length;
        for (int k = 0; k < count && i < in.length; k++, i++) {
          out[i] = SelectStatement.retag(i, in[i], SelectStatement.alias(n));
        }
      }
      if (i != in.length) {
        throw new ProviderException("SourcePlanner", Messages.format("The columns read for {0} are not those of its tables.", read));
      }
      return new DefaultOutcome(rows.getSource(), rows.getRows(), out);
    }
    if (t.getQuery() instanceof AbstractBlockState) {
      return tag(query((AbstractBlockState) t.getQuery()), SelectStatement.alias(t));
    }
    return read(t);
  }

  /** The rows of a table of the database read whole, its columns known by the table's alias; null for another table. */
  private DefaultOutcome read(QualifiedName t) throws Exception {
    if (t.isVirtual() || t.isLocal() || t.getNestedTable() != null) {
      return null;
    }
    Formula all = new Formula((ColumnList<Column>) null, new QualifiedName(t.getCatalog(), t.getSchema(), t.getTable()));
    all.getColumns().add(new TableReference(null));
    return tag(query(all), SelectStatement.alias(t));
  }

  private static DefaultOutcome tag(DefaultOutcome rows, String alias) {
    ColumnInfo[] in = rows.getColumns();
    ColumnInfo[] out = new ColumnInfo[in.length];
    for (int i = 0; i < in.length; i++) {
      out[i] = SelectStatement.retag(i, in[i], alias);
    }
    return new DefaultOutcome(rows.getSource(), rows.getRows(), out);
  }

  /** Runs the query on the database; its rows, read. */
  private DefaultOutcome query(AbstractBlockState q) throws Exception {
    Row row = database.prepare(new Selector(new ArgumentList(q), Selector.QUERY));
    try {
      EvalRow r = database.execute(row, new FieldSpec(), 0);
      ColumnInfo[] columns = r.getColumns();
      List<Object[]> values = new ArrayList<Object[]>();
      try {
        while (r.next()) {
          Object[] v = new Object[columns.length];
          for (int i = 0; i < v.length; i++) {
            v[i] = r.getValue(i);
          }
          values.add(v);
        }
      } finally {
        r.close();
      }
      return new DefaultOutcome(database, values, columns);
    } finally {
      row.close();
    }
  }
}
