package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Normalizes the inner joins of a query to equi-joins: the ON condition of an inner join keeps the
 * equalities of a column of one table with a column of another (the keys it joins on), and its
 * other conditions move to WHERE. Only a FROM made of inner (and cross) joins is changed, where
 * WHERE filters the same rows as ON; queries nested in the statement are normalized the same way.
 */
class EquiJoinNormalizer extends Walker {
  public EquiJoinNormalizer(Walker parent, List<Exception> errors) {
    super(parent, errors);
  }

  @Override
  public void visit(Node node, Context2 context) throws Exception {
    if (node instanceof SetOperation) {
      visit(((SetOperation) node).getLeft(), context);
      visit(((SetOperation) node).getRight(), context);
      return;
    }
    if (!(node instanceof Formula)) {
      return;
    }
    Formula f = (Formula) node;
    f.accept(new ColumnVisitor(this, errors, context));
    for (QualifiedName t : f.getOperands()) {
      for (QualifiedName n = t; n.hasJoin(); n = n.getJoin().getTable()) {
        Object kind = n.getJoin().getType();
        if (kind != JoinKind.INNER && kind != JoinKind.CROSS) {
          return;
        }
      }
    }
    List<Expression2> moved = new ArrayList<Expression2>();
    for (QualifiedName t : f.getOperands()) {
      for (QualifiedName n = t; n.hasJoin(); n = n.getJoin().getTable()) {
        JoinSpec j = n.getJoin();
        if (j.getType() != JoinKind.INNER || j.getCondition() == null) {
          continue;
        }
        List<Expression2> keep = new ArrayList<Expression2>();
        List<Expression2> others = new ArrayList<Expression2>();
        for (Expression2 c : ExpressionUtils.conjuncts(j.getCondition())) {
          (isEquiJoin(c) ? keep : others).add(c);
        }
        if (keep.size() > 0 && others.size() > 0) {
          JoinSpec r = new JoinSpec(j.getType(), j.getTable(), ExpressionUtils.and(keep));
          r.setJoinId(j.getJoinId());
          n.setJoin(r);
          moved.addAll(others);
        }
      }
    }
    if (moved.size() > 0) {
      List<Expression2> where = ExpressionUtils.conjuncts(f.getCondition());
      where.addAll(moved);
      f.setCondition(ExpressionUtils.and(where));
    }
  }

  /** Whether the condition is column = column of two different tables. */
  static boolean isEquiJoin(Expression2 c) {
    if (!JoinBuilder.isSimpleComparison(c)) {
      return false;
    }
    ComparisonExpr cmp = (ComparisonExpr) c;
    QualifiedName l = ((ColumnDef) cmp.getLeft()).getTable();
    QualifiedName r = ((ColumnDef) cmp.getRight()).getTable();
    return l != null && r != null && !l.getTable().equalsIgnoreCase(r.getTable());
  }
}
