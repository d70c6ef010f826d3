package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves the chain of joins of a select into a nested table with a generated name.
 * Constraints of INNER joins that depend on a disallowed element are split off
 * and added to the WHERE clause of the select.
 */
class JoinFlattener extends SubqueryRewriter {

  /**
   * Ctor
   *
   * @param s The select that is to be rewritten
   */
  public JoinFlattener(SelectAnalysis s) {
    super(s);
  }

  @Override
  public boolean needsSubquery() {
    // A join rewrite always needs a subquery.
    return true;
  }

  /**
   * Invoked once for the entire statement
   */
  @Override
  protected AbstractBlockState rewriteSelect(SelectAnalysis s, ScriptContext x) throws Exception {
    Node from = s.getSelect();
    // Only a Formula with a table is rewritten. A null return means no rewrite happens.
    if (!(from instanceof Formula)) {
      return null;
    }

    List disallow = s.getBlockers(RewriteKind.Join);

    QualifiedName table = from.getTableName();
    JoinSpec prev;
    if (table == null) {
      return null;
    }

    Formula select = (Formula) from.clone();

    ColumnList joins = null;
    List equijoins = null;
    ExpressionPart constraints = null;
    QualifiedName remaining = null;
    Object remainingJoin = null;
    ExpressionPart remainingCondition = null;

    // This walks the join chain collecting the joins that can move into the nested table. It stops
    // at the first disallowed join, which stays outside as the remaining join along with the rest
    // of the chain.
    while (table != null && table.getJoin() != null) {
      prev = table.getJoin();
      QualifiedName left = table.getNestedTable();

      table = prev.getTable();
      ExpressionPart on = prev.getCondition();
      boolean ok = true;
      if (disallow != null) {
        for (Object o : disallow) {
          if (o == null) {
            continue;
          }
          // A join is disallowed if a blocker is the join itself, its condition, the left table or
          // the left table's join.
          if (o == prev || o == on) {
            ok = false;
            break;
          }
          if (left != null && (o == left || o == left.getJoin())) {
            ok = false;
            break;
          }

          if (SelectAnalysis.getNesting(on, o) != SelectAnalysis.Nesting.Nested) {
            continue;
          }

          //  Nested may be ok
          if (prev.getType() != JoinKind.INNER) {
            ok = false;
            break;
          }

          ExpressionPart[] then = splitNested(on, o);
          if (then == null) {
            ok = false;
            break;
          }
          // Nested parts from all joins are ANDed together for WHERE, and on keeps only the
          // remainder.
          constraints = (constraints == null) ? then[0] : new LogicalExpr((Expression2) constraints, LogicalOperator.And, (Expression2) then[0]);
          on = then[1];
        }
      }

      if (!ok) {
        remaining = table;
        remainingJoin = prev.getType();
        remainingCondition = on;
        break;
      }

      if (joins == null) {
        joins = new ColumnList();
      }
      if (equijoins == null) {
        equijoins = new ArrayList();
      }

      joins.add(prev);
      equijoins.add(on);
    }

    if (joins == null) {
      return null;
    }

    JoinSpec subJoin = null;
    // The joins are rebuilt from last to first, so each spec nests the following joins. For A join
    // B join C, the spec for B contains the spec for C.
    for (int i = joins.size() - 1; i >= 0; --i) {
      QualifiedName q = replaceJoin(((JoinSpec) joins.get(i)).getTable(), subJoin);
      ExpressionPart eqJoin = (ExpressionPart) equijoins.get(i);
      Object j = ((JoinSpec) joins.get(i)).getType();
      subJoin = new JoinSpec(j, q, eqJoin);
    }

    table = replaceJoin(select.getTableName(), subJoin);
    JoinSpec subQualifier = (remaining == null) ? null : new JoinSpec(remainingJoin, remaining, remainingCondition);
      // uniqueName appends the shared counter, e.g. mj12345678901000.
      String tableName = uniqueName("mj1234567890");
      QualifiedName y = new QualifiedName(null, null, tableName, tableName, subQualifier, table);

      select.setTableName(y);
    ExpressionPart where = select.getCondition();
    // Split-off constraints are ANDed after any existing WHERE condition.
    if (constraints != null) {
      if (where != null) {
        select.setCondition(new LogicalExpr((Expression2) where, LogicalOperator.And, (Expression2) constraints));
      }
      else {
        select.setCondition(constraints);
      }
    }
    return select;
  }

  /**
   * Replaces the joined table
   *
   * @param t The existing table specification
   * @param j The joined table(s)
   */
  public static QualifiedName replaceJoin(QualifiedName t, JoinSpec j) {
    return t.withJoin(j);
  }

  /**
   * Splits a JOIN constraint into its nested and non-nested components
   *
   * @param target   The compound expression to split apart
   * @param nestedIn The target element that we should find and remove nested dependencies on
   * @return {nested, non-nested} or null if the statement cannot be split
   */
  private ExpressionPart[] splitNested(ExpressionPart target, Object nestedIn) {
    // Only AND trees can be split. The result puts the part that depends on nestedIn first.
    if (!(target instanceof LogicalExpr)) {
      return null;
    }
    LogicalExpr co = (LogicalExpr) target;
    if (co.getOperator() != LogicalOperator.And) {
      return null;
    }
    Expression2 o = co.getLeft();
    if (!(o instanceof ExpressionPart)) {
      return null;
    }
    ExpressionPart x1 = (ExpressionPart) o;
    o = co.getRight();
    if (!(o instanceof ExpressionPart)) {
      return null;
    }
    ExpressionPart x2 = (ExpressionPart) o;
    // An operand that is the blocker itself becomes the whole nested part.
    if (x1 == nestedIn) {
      return new ExpressionPart[]{x1, x2};
    }
    if (x2 == nestedIn) {
      return new ExpressionPart[]{x2, x1};

    }
    // The split recurses into the first operand that nests the blocker, and the other operand
    // joins the remainder. For example, (x AND y) AND z nested in x gives {x, y AND z}.
    if (SelectAnalysis.getNesting(x1, nestedIn) == SelectAnalysis.Nesting.Nested) {
      ExpressionPart[] temp = splitNested(x1, nestedIn);
      if (temp == null) {
        return null;
      }
      return new ExpressionPart[]{temp[0], new LogicalExpr((Expression2) temp[1], LogicalOperator.And, (Expression2) x2)};
    }
    if (SelectAnalysis.getNesting(x2, nestedIn) == SelectAnalysis.Nesting.Nested) {
      ExpressionPart[] temp = splitNested(x2, nestedIn);
      if (temp == null) {
        return null;
      }
      return new ExpressionPart[]{temp[0], new LogicalExpr((Expression2) temp[1], LogicalOperator.And, (Expression2) x1)};
    }
    return null;
  }

}
