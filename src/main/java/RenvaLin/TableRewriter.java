package RenvaLin;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for rewrite operations on select queries.
 * The kind of the select decides which rewriter is used.
 */
public abstract class TableRewriter {

  private SelectAnalysis source;
  private AbstractBlockState cachedResult;
  /**
   * The counter is shared by all rewriters and starts at 1000, so generated names differ across
   * every rewriter.
   */
  private static int counter = 1000;

  /**
   * Ctor
   */
  public TableRewriter(SelectAnalysis source) {
    this.source = source;
  }

  /**
   * @param cx The query context
   * @return The rewritten subquery, computed once and then cached
   */
  public AbstractBlockState getRewritten(ScriptContext cx) throws Exception {
    // A null result is not cached, so rewriteSelect runs again on every call until it returns
    // something.
    if (cachedResult == null) {
      cachedResult = doRewrite(cx);
    }
    return cachedResult;
  }

  /**
   * @param cx The query context
   * @return The rewritten subquery, if possible
   */
  private AbstractBlockState doRewrite(ScriptContext cx) throws Exception {
    return rewriteSelect(source, cx);
  }

  /**
   * Rewrites the queries as needed
   *
   * @param s  The select that is to be rewritten
   * @param cx The query context
   * @return The rewritten subquery
   */
  protected abstract AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception;

  /**
   * @return true if the entire query needs a subquery rewrite; false by default.
   */
  public boolean needsSubquery() {
    return false;
  }

  /**
   * Compiles the given function invocation against the source of the select.
   */
  protected static FunctionDefinition compileCondition(FunctionCall cx, SelectAnalysis s) throws Exception {
    Node source = s.getSelect();
    return s.getCapabilities().getCompiler(source).compile(cx);
  }

  /**
   * Wraps a formula with an additional alias
   */
  static Formula wrapWithAlias(Formula f, String alias, Expression2 where) {
    // The new formula selects one TableReference for the alias from f under that alias, with the
    // given where.
    QualifiedName qn = new QualifiedName(f, alias);
    TableReference s = new TableReference(new QualifiedName(qn.getTable()));
    ColumnList sl = new ColumnList();
    sl.add(s);

    Formula af = new Formula(f.getContext());
    af.setColumns(sl);
    af.setTableName(qn);
    af.setCondition(where);

    return af;
  }

  /**
   * Collects expressions that should be included in the subquery
   */
  protected static void collectNonNested(Expression2 e, List<Object> lq, ColumnList<Column> cols, SelectAnalysis s, boolean nn) throws Exception {
    // FormulaValue2 subtrees are never collected.
    if (e instanceof FormulaValue2) {
      return;
    }
    if (e instanceof FormulaValue2) {
      return;
    }
    boolean include = true;
    // When nn is set, an expression that is not NotNested relative to some blocker is excluded.
    if (nn && lq != null) {
      for (Object o : lq) {
        if (SelectAnalysis.getNesting(e, o) == SelectAnalysis.Nesting.NotNested) {
          continue;
        }
        include = false;
        break;
      }
    }
    if (e instanceof FunctionCall) {
      // Volatile function calls are never included whole. Only their arguments are examined.
      if (compileCondition((FunctionCall) e, s).isVolatile()) {
        include = false;
      }
    }
    // Only Column leaves are added. Children of an included expression recurse with nn false and
    // skip the blocker check, while children of an excluded one get nn true.
    if (include) {
      if (e instanceof Column) {
        cols.add((Column) e);
        return;
      }
    }

    if (e instanceof FunctionCall) {
      ColumnList<Expression2> p = ((FunctionCall) e).getArguments();
      for (Expression2 expression2 : p) {
        collectNonNested(expression2, lq, cols, s, !include);
      }
    }
    else if (e instanceof LogicalExpr) {
      LogicalExpr co = (LogicalExpr) e;
      collectNonNested(co.getLeft(), lq, cols, s, !include);
      collectNonNested(co.getRight(), lq, cols, s, !include);
    }
    else if (e instanceof ComparisonExpr) {
      ComparisonExpr cm = (ComparisonExpr) e;
      collectNonNested(cm.getLeft(), lq, cols, s, !include);
      collectNonNested(cm.getRight(), lq, cols, s, !include);
    }
    else if (e instanceof NotExpr) {
      NotExpr cc = (NotExpr) e;
      collectNonNested(cc.getOperand(), lq, cols, s, !include);
    }
    else if (e instanceof ListExpression) {
      ListExpression cy = (ListExpression) e;
      Expression2[] p = cy.getValues();
      for (Expression2 expression2 : p) {
        collectNonNested(expression2, lq, cols, s, !include);
      }
    }
  }

  /**
   * Creates the rewriter that fits the kind of the given select.
   *
   * @param s  The query to rewrite
   * @return the rewriter for the query
   */
  public static TableRewriter create(SelectAnalysis s) {
    // Kinds not listed here fall back to a plain SubqueryRewriter.
    switch (s.getKind()) {
      case NoTableSelectListItem:
        return new NoTableRewriter(s);
      case Where:
        return new WhereRewriter(s);
      case Join:
        return new JoinFlattener(s);
      case Grouping:
        return new GroupingRewriter(s);
      case Having:
        return new HavingRewriter(s);
      case OrderBy:
        return new ColumnOrderRewriter(s);
      case Offset:
        return new OffsetRewriter(s);
      case Limit:
        return new LimitRewriter(s);
      case SubSelect:
        return new SubSelectRewriter(s);
      case Union:
        return new UnionRewriter(s);
      case SelectListItem:
        return new SelectListItemRewriter(s);
      case Full:
        return new FullRewriter(s);
    }
    return new SubqueryRewriter(s);
  }

  /**
   * Returns a unique name with the given prefix.
   */
  public static String uniqueName(String prefix) {
    // For example, uniqueName("t") gives t1000, and the next call gives t1001.
    return prefix + (counter++);
  }

  /**
   * Hashtable that maps expressions to column lists
   */
  public class ExpressionMap {
    private Hashtable<Expression2, ColumnList<Column>> map = new Hashtable();

    /**
     * Adds an entry
     *
     * @param key   The key
     * @param value The value
     */
    public void put(Expression2 key, ColumnList<Column> value) {
      map.put(key, value);
    }

    /**
     * Retrieves an entry
     *
     * @param key The key
     * @return The value or null
     */
    public ColumnList<Column> get(Column key) {
      // The lookup relies on the key's equals and hashCode. A missing key gives null, and a null
      // key makes the Hashtable throw.
      return (map.containsKey(key)) ? (ColumnList<Column>) map.get(key) : null;
    }
  }

}
