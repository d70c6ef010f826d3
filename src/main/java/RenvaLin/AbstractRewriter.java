package RenvaLin;

import java.util.Hashtable;
import java.util.List;

/**
 * A select rewriter that says itself whether it applies (canApply) before it rewrites; and the
 * helpers that map the expressions of a clause (ORDER BY, HAVING) written over the tables of a
 * select to the columns of that select read as a derived table (the select that wraps it).
 */
abstract class AbstractRewriter extends TableRewriter {

  protected AbstractRewriter(SelectAnalysis context) {
    super(context);
  }

  /** Whether the rewriter rewrites selects at all. */
  public abstract boolean canApply();

  /** The select rewritten, or null when it can't be. */
  protected abstract AbstractBlockState rewrite(SelectAnalysis context, ScriptContext scriptContext) throws Exception;

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    return canApply() ? rewrite(s, cx) : null;
  }

  /**
   * Adds the expression (an item of the clause, when top) and the column references and calls in
   * it to the tasks, each once.
   */
  protected static void collectOrderItems(Expression2 e, List clause, ColumnList<Expression2> tasks, SelectAnalysis context,
      boolean top) {
    if (e == null || e instanceof FormulaValue2 || (top && clause != null && !clause.contains(e))) {
      return;
    }
    for (Expression2 t : tasks) {
      if (t.toString().equals(e.toString())) {
        return;
      }
    }
    tasks.add(e);
    if (!(e instanceof ColumnDef) && !(e instanceof SubqueryExpression)) {
      for (Expression2 child : e.getChildren()) {
        collectOrderItems(child, clause, tasks, context, false);
      }
    }
  }

  /**
   * Maps each task (by its SQL text) to the column of the wrapped select (table) that gives it: the
   * item of columns whose expression it is, or whose alias it names (a column renamed by
   * colMapping, lower case name to name, is given its new name). A column reference or aggregate no
   * item gives is added to sourceItems (when given) under a name of its own, and then mapped; when
   * the wrapped select groups (groupColumns given), only a column it groups by or an aggregate is.
   */
  protected static Hashtable<String, Expression2> buildOrderMap(SelectAnalysis context, ColumnList<Expression2> tasks,
      QualifiedName table, ColumnList<Column> columns, ColumnList<Column> sourceItems, Hashtable<String, String> colMapping,
      ColumnList<Column> groupColumns) {
    Hashtable<String, Expression2> map = new Hashtable<String, Expression2>();
    QualifiedName qualifier = new QualifiedName(SelectStatement.alias(table));
    for (Expression2 t : tasks) {
      String name = null;
      for (Column c : columns) {
        Expression2 item = c.getExpression();
        if ((item != null && !(item instanceof TableReference) && item.toString().equals(t.toString()))
            || (t instanceof ColumnDef && ((ColumnDef) t).getTable() == null && c.getAlias() != null
                && c.getAlias().equalsIgnoreCase(((ColumnDef) t).getName()))) {
          name = c.getAlias();
          break;
        }
      }
      if (name == null && sourceItems != null && isAddable(t, groupColumns)) {
        name = uniqueName("oc");
        sourceItems.add(NameResolver2.toColumn((Expression2) t.clone(), name));
      }
      if (name != null) {
        if (colMapping != null && colMapping.containsKey(name.toLowerCase())) {
          name = colMapping.get(name.toLowerCase());
        }
        map.put(t.toString(), new ColumnDef(qualifier, name));
      }
    }
    return map;
  }

  private static boolean isAddable(Expression2 t, ColumnList<Column> groupColumns) {
    boolean aggregate = t instanceof FunctionCall && AggregateFunction.isAggregate(((FunctionCall) t).getName());
    if (!(t instanceof ColumnDef) && !aggregate) {
      return false;
    }
    if (groupColumns == null || aggregate) {
      return true;
    }
    for (Column g : groupColumns) {
      if (g.getExpression() != null && g.getExpression().toString().equals(t.toString())) {
        return true;
      }
    }
    return false;
  }

  /** The expression with each part the map gives a column for replaced by that column. */
  protected static Expression2 resolveColumn(Expression2 e, final Hashtable<String, Expression2> map) {
    return JoinBuilder.transform(e, null, new RewriteRule() {
      @Override
      public boolean matches(Expression2 part, Expression2 context) {
        return map.containsKey(part.toString());
      }

      @Override
      public Expression2 rewrite(Expression2 part, Expression2 context) {
        return (Expression2) map.get(part.toString()).clone();
      }
    });
  }

  /**
   * Whether every expression of the ORDER BY and HAVING of the select analyzed can be given by the
   * columns of the wrapped select (table): once mapped (buildOrderMap), it names no column of
   * another table and calls no aggregate. The columns the mapped expressions read are added to
   * collected, when given.
   */
  protected static boolean isRewritable(SelectAnalysis context, ColumnList<Column> columns, QualifiedName table,
      ColumnList<Column> sourceItems, ColumnList<Column> groupItems, Hashtable<String, String> colMapping,
      ColumnList<Column> collected) throws Exception {
    ColumnList<Expression2> tasks = new ColumnList<Expression2>();
    List<Expression2> clause = context.clauses(SqlClause.ORDERBY);
    clause.addAll(context.clauses(SqlClause.HAVING));
    for (Expression2 e : clause) {
      collectOrderItems(e, clause, tasks, context, true);
    }
    Hashtable<String, Expression2> map = buildOrderMap(context, tasks, table, columns, sourceItems, colMapping,
        groupItems == null || groupItems.isEmpty() ? null : groupItems);
    String alias = SelectStatement.alias(table);
    for (Expression2 e : clause) {
      if (!readsOnly(resolveColumn(e, map), alias, collected)) {
        return false;
      }
    }
    return true;
  }

  /** Whether the expression reads only columns of the table alias and calls no aggregate; its columns go to collected. */
  static boolean readsOnly(Expression2 e, String alias, ColumnList<Column> collected) {
    if (e instanceof ColumnDef) {
      QualifiedName t = ((ColumnDef) e).getTable();
      if (t == null || !alias.equalsIgnoreCase(t.getTable())) {
        return false;
      }
      if (collected != null) {
        collected.add((ColumnDef) e);
      }
      return true;
    }
    if (e instanceof FunctionCall && AggregateFunction.isAggregate(((FunctionCall) e).getName())) {
      return false;
    }
    if (e instanceof SubqueryExpression) {
      return false;
    }
    for (Expression2 child : e.getChildren()) {
      if (child != null && !readsOnly(child, alias, collected)) {
        return false;
      }
    }
    return true;
  }
}
