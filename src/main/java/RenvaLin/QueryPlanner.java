package RenvaLin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Plans a query before it runs: the name its rows are known by, its expressions and the plan of its
 * columns, and for queries combined (UNION ...) the checks and options of the combination.
 * plan() runs the steps: resolveName, createExpressions and resolveExpressions, copyOptions,
 * prepareUnion, createPlan, buildUnion and finishUnion; the contexts of the plan's columns are
 * collected (collectContexts) and processed (processContext) as the subclass asks.
 */
abstract class QueryPlanner {
  /** Where the contexts of a plan start: the column index, its metadata and the table it is of. */
  static final class Anchor {
    final int index;
    final ColumnInfo info;
    final QualifiedName table;

    Anchor(int index, ColumnInfo info, QualifiedName table) {
      this.index = index;
      this.info = info;
      this.table = table;
    }
  }

  private final Context context;
  private final FormulaEvaluationContext formulas;
  private final Node node;
  private final ContextProvider<Context> provider;
  private final Options options = new Options();
  private final List<CellContext> processed = new ArrayList<CellContext>();
  private ColumnList<Column> plan;
  private ColumnList<Expression2> expressions;
  private ColumnList<Expression> resolved;

  protected QueryPlanner(Context ctx, FormulaEvaluationContext formulas, Node node, ContextProvider<Context> provider) {
    this.context = ctx;
    this.formulas = formulas;
    this.node = node;
    this.provider = provider;
  }

  public Node getNode() {
    return node;
  }

  public Context getContext() {
    return context;
  }

  public FormulaEvaluationContext getFormulas() {
    return formulas;
  }

  public ContextProvider<Context> getProvider() {
    return provider;
  }

  public Options getOptions() {
    return options;
  }

  public ColumnList<Column> getPlan() {
    return plan;
  }

  public ColumnList<Expression2> getExpressions() {
    return expressions;
  }

  public ColumnList<Expression> getResolvedExpressions() {
    return resolved;
  }

  /** The contexts processed (processContext), in order. */
  public List<CellContext> getProcessed() {
    return processed;
  }

  /** Runs the steps of the plan; gives the options of the query. */
  public Options plan() throws Exception {
    QualifiedName name = resolveName(node);
    ArrayList<QualifiedName> filters = new ArrayList<QualifiedName>();
    filters.add(name == null ? new QualifiedName("") : name);
    expressions = createExpressions(node);
    resolved = resolveExpressions(node);
    copyOptions(node, options);
    prepareUnion(node, filters);
    plan = createPlan(node);
    buildUnion(plan, filters);
    finishUnion(filters);
    return options;
  }

  /** The name the query's rows are known by: its table. */
  protected QualifiedName resolveName(Node node) {
    return node.getTableName();
  }

  /** The expressions of the query's columns. */
  protected ColumnList<Expression2> createExpressions(Node node) throws Exception {
    ColumnList<Expression2> list = new ColumnList<Expression2>();
    if (node.getColumns() != null) {
      for (Column c : node.getColumns()) {
        if (c instanceof Expression2) {
          list.add((Expression2) c);
        }
      }
    }
    return list;
  }

  /** The expressions the engine evaluates for the query's columns. */
  protected ColumnList<Expression> resolveExpressions(Node node) throws Exception {
    ColumnList<Expression> list = new ColumnList<Expression>();
    ColumnList<Expression2> e = createExpressions(node);
    ExpressionBuilder builder = new ExpressionBuilder(new ArrayList<AccumulatedValue>());
    for (int i = 0; e != null && i < e.size(); i++) {
      if (!(e.get(i) instanceof TableReference)) {
        list.add(builder.build(e.get(i)));
      }
    }
    return list;
  }

  protected void prepareUnion(Node node, ArrayList<QualifiedName> contexts) throws Exception {
  }

  protected void buildUnion(ColumnList<Column> expressions, ArrayList<QualifiedName> filters) throws Exception {
  }

  protected void finishUnion(ArrayList<QualifiedName> filters) throws Exception {
  }

  /** The columns of the plan: the query's columns. */
  protected ColumnList<Column> createPlan(Node node) throws Exception {
    return node.getColumns() == null ? new ColumnList<Column>() : new ColumnList<Column>(node.getColumns());
  }

  /** The name a part of the query passes to the query around it. */
  protected QualifiedName passThrough(Node node, QualifiedName childFilter) {
    return childFilter;
  }

  protected void copyOptions(Node node, Options options) throws Exception {
  }

  /**
   * The contexts of the plan's columns from the anchor: one for each column of the plan, of the
   * anchor's table (from and to, when given, limit the columns; nested makes them children of the
   * anchor's context).
   */
  protected Collection<CellContext> collectContexts(Anchor anchor, Integer from, Integer to, boolean nested,
      ArrayList<QualifiedName> filters) throws Exception {
    List<CellContext> contexts = new ArrayList<CellContext>();
    ColumnList<Column> columns = createPlan(node);
    PlanContext root = new PlanContext(anchor.table, anchor.info == null ? null : anchor.info.getName(), null, null,
        columns.size());
    int first = from == null ? 0 : from.intValue();
    int last = to == null ? columns.size() - 1 : Math.min(to.intValue(), columns.size() - 1);
    for (int i = first; i <= last; i++) {
      PlanContext c = new PlanContext(anchor.table, columns.get(i).getAlias(), nested ? root : null, null, columns.size());
      c.setRowIndex(anchor.index);
      contexts.add(c);
    }
    return contexts;
  }

  /** Processes a context of the plan: it is of the first filter's table. */
  protected void processContext(CellContext context, ArrayList<QualifiedName> filters) throws Exception {
    if (!filters.isEmpty() && context.getTableInfo() == null) {
      context.setTableInfo(filters.get(0));
    }
    processed.add(context);
  }
}
