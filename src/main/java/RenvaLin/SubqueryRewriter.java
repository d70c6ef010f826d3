package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites a select so that its source reads the tables of its FROM (the first table with the
 * chain of its joins) as one nested table with a generated name, the engine running the rest of
 * the select over those rows; the rewriter of a select of no other kind, and the base of those that
 * give the source the FROM (and what of the WHERE it runs). The nested table keeps the names of its
 * tables, so the rest of the select reads their columns as it did (SourcePlanner).
 */
class SubqueryRewriter extends TableRewriter {

  public SubqueryRewriter(SelectAnalysis s) {
    super(s);
  }

  @Override
  public boolean needsSubquery() {
    return true;
  }

  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext cx) throws Exception {
    return nest(s, null);
  }

  /**
   * A copy of the select analyzed whose first table (with its joins) is read by the source as a
   * nested table, filtered by the condition given (null: none); null when that table is not one
   * of the source (a derived table, a system table ...).
   */
  protected static Formula nest(SelectAnalysis s, Expression2 filter) {
    if (!(s.getSelect() instanceof Formula)) {
      return null;
    }
    Formula select = (Formula) s.getSelect().clone();
    select.setDistinct(((Formula) s.getSelect()).isDistinct());
    ColumnList<QualifiedName> operands = new ColumnList<QualifiedName>(select.getOperands());
    if (operands.isEmpty() || operands.get(0).isVirtual() || operands.get(0).isLocal()) {
      return null;
    }
    QualifiedName inner = operands.get(0);
    if (filter != null) {
      Formula read = new Formula((ColumnList<Column>) null, inner);
      read.getColumns().add(new TableReference(null));
      read.setCondition(filter);
      String name = uniqueName("sq");
      inner = new QualifiedName(read, name);
    }
    String name = uniqueName("sq");
    operands.set(0, new QualifiedName(null, null, name, name, null, inner));
    select.setOperands(operands);
    return select;
  }

  /** The AND of the conjuncts of the condition in which no blocker of the kind stands (null: none). */
  protected static Expression2 unblocked(SelectAnalysis s, ExpressionPart condition, RewriteKind kind) {
    List<Object> blockers = s.getBlockers(kind);
    List<Expression2> kept = new ArrayList<Expression2>();
    for (Expression2 c : ExpressionUtils.conjuncts(condition)) {
      boolean free = true;
      if (blockers != null) {
        for (Object o : blockers) {
          free &= SelectAnalysis.getNesting(c, o) == SelectAnalysis.Nesting.NotNested;
        }
      }
      if (free) {
        kept.add((Expression2) c.clone());
      }
    }
    return ExpressionUtils.and(kept);
  }

  /**
   * A copy of the select analyzed to be read by the source as a derived table: its items under the
   * names they are reported by, without the parts the rewriter leaves to the select that reads it.
   */
  protected static Formula inner(SelectAnalysis s) {
    Formula f = (Formula) s.getSelect();
    Formula inner = (Formula) f.clone();
    inner.setDistinct(f.isDistinct());
    ColumnList<Column> named = new ColumnList<Column>();
    for (Column c : inner.getColumns()) {
      named.add(c instanceof TableReference || c.getExpression() == null ? c : NameResolver2.toColumn(c.getExpression(), c.getAlias()));
    }
    inner.setColumns(named);
    return inner;
  }
}
