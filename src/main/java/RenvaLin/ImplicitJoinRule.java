package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Normalizes the joins a FROM list implies (FROM a, b):
 * <ul>
 * <li>ImplicitCrossJoin: the tables listed become a CROSS JOIN chain;</li>
 * <li>ImplicitInnerJoin: the tables listed become INNER JOINs on the equalities of WHERE that
 * compare a column of the table with one of a table before it (the others stay in WHERE);</li>
 * <li>ImplicitNaturalJoin: the tables listed become INNER JOINs on the columns of the same name
 * (as the source knows them), a CROSS JOIN where there are none;</li>
 * <li>ImplicitCommaJoin: the other way round, a chain of CROSS JOINs becomes a FROM list.</li>
 * </ul>
 */
final class ImplicitJoinRule extends QueryTransform {
  private final NormalizationOption kind;

  public ImplicitJoinRule(NormalizationOption kind, Context2 context, List<Exception> errors) {
    super(kind, context, errors);
    this.kind = kind;
  }

  @Override
  protected void transform(Formula f) throws Exception {
    ColumnList<QualifiedName> tables = f.getOperands();
    if (kind == NormalizationOption.ImplicitCommaJoin) {
      splitCrossJoins(f);
      return;
    }
    if (tables.size() < 2) {
      return;
    }
    List<Expression2> where = ExpressionUtils.conjuncts(f.getCondition());
    QualifiedName head = tables.get(0);
    List<QualifiedName> before = chain(head);
    for (int i = 1; i < tables.size(); i++) {
      QualifiedName t = tables.get(i);
      ExpressionPart on = null;
      JoinKind join = JoinKind.CROSS;
      if (kind == NormalizationOption.ImplicitInnerJoin && !t.hasJoin()) {
        List<Expression2> keys = new ArrayList<Expression2>();
        for (Expression2 c : where) {
          if (joins(c, before, t)) {
            keys.add(c);
          }
        }
        if (!keys.isEmpty()) {
          where.removeAll(keys);
          on = ExpressionUtils.and(keys);
          join = JoinKind.INNER;
        }
      } else if (kind == NormalizationOption.ImplicitNaturalJoin && !t.hasJoin()) {
        on = naturalCondition(before, t);
        join = on == null ? JoinKind.CROSS : JoinKind.INNER;
      }
      QualifiedName last = before.get(before.size() - 1);
      last.setJoin(new JoinSpec(join, t, on));
      before.addAll(chain(t));
    }
    ColumnList<QualifiedName> one = new ColumnList<QualifiedName>();
    one.add(head);
    f.setOperands(one);
    f.setCondition(ExpressionUtils.and(where));
  }

  private static List<QualifiedName> chain(QualifiedName t) {
    List<QualifiedName> out = new ArrayList<QualifiedName>();
    for (QualifiedName n = t; n != null; n = n.hasJoin() ? n.getJoin().getTable() : null) {
      out.add(n);
    }
    return out;
  }

  /** Whether the condition is column = column of the table and of one of the tables before it. */
  private static boolean joins(Expression2 c, List<QualifiedName> before, QualifiedName t) {
    if (!EquiJoinNormalizer.isEquiJoin(c)) {
      return false;
    }
    List<String> q = ExpressionUtils.qualifiers(c);
    String name = SelectStatement.alias(t).toLowerCase();
    if (!q.contains(name)) {
      return false;
    }
    for (QualifiedName b : before) {
      if (q.contains(SelectStatement.alias(b).toLowerCase())) {
        return true;
      }
    }
    return false;
  }

  private Expression2 naturalCondition(List<QualifiedName> before, QualifiedName t) throws Exception {
    if (target == null || t.isVirtual()) {
      return null;
    }
    List<Expression2> keys = new ArrayList<Expression2>();
    for (ColumnInfo c : target.getTableColumns(t.getCatalog(), t.getSchema(), t.getTable())) {
      for (QualifiedName b : before) {
        if (b.isVirtual()) {
          continue;
        }
        boolean found = false;
        for (ColumnInfo d : target.getTableColumns(b.getCatalog(), b.getSchema(), b.getTable())) {
          if (d.getName().equalsIgnoreCase(c.getName()) && !c.isHidden()) {
            keys.add(new ComparisonExpr(new ColumnDef(new QualifiedName(SelectStatement.alias(b)), d.getName()),
                CompareOperator.EQUAL, new ColumnDef(new QualifiedName(SelectStatement.alias(t)), c.getName())));
            found = true;
            break;
          }
        }
        if (found) {
          break;
        }
      }
    }
    return ExpressionUtils.and(keys);
  }

  /** A FROM item that is a chain of CROSS JOINs (without ON) only becomes the tables of a FROM list. */
  private static void splitCrossJoins(Formula f) {
    ColumnList<QualifiedName> result = new ColumnList<QualifiedName>();
    for (QualifiedName t : f.getOperands()) {
      boolean cross = true;
      for (QualifiedName n = t; n.hasJoin(); n = n.getJoin().getTable()) {
        cross &= n.getJoin().getType() == JoinKind.CROSS && n.getJoin().getCondition() == null;
      }
      if (!cross) {
        result.add(t);
        continue;
      }
      QualifiedName n = t;
      while (n != null) {
        QualifiedName next = n.hasJoin() ? n.getJoin().getTable() : null;
        n.setJoin(null);
        result.add(n);
        n = next;
      }
    }
    if (result.size() != f.getOperands().size()) {
      f.setOperands(result);
    }
  }
}
