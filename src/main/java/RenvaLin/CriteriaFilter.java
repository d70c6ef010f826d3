/*
 * Rewrites a filter expression so that, in the criteria clause, columns of a listed table that are
 * neither primary keys nor marked valid in a WHERE clause are removed when dropUnmatched is set. A
 * removal shows as a null result, which rewrite then folds upward through the enclosing
 * expressions. A logical pair keeps whichever side survives.
 */
package RenvaLin;

import java.util.Hashtable;

public class CriteriaFilter extends ExpressionRewriter {

    private final Hashtable<String, TableInfo2> criteriaMap;
    private final boolean dropUnmatched;
    private final QualifiedName qualifiedName;

    public CriteriaFilter(Hashtable<String, TableInfo2> criteriaMap, QualifiedName qualifiedName,
                          boolean dropUnmatched) {
        this.criteriaMap = criteriaMap;
        this.dropUnmatched = dropUnmatched;
        this.qualifiedName = qualifiedName;
    }

    /**
     * The table checked is the one given to the constructor, normalized to match the map keys, not
     * a table named on the column. A column not found in that table's entry counts as invalid.
     */
    @Override
    protected Column visitColumn(Column expr) throws Exception {

        if (SqlClause.CRITERIA == clause) {
            if (expr instanceof ColumnDef) {

                String normalizedTableName = StringUtil.normalize(qualifiedName.getTable());
                if (criteriaMap.containsKey(normalizedTableName)) {

                    ColumnInfo column = criteriaMap.get(normalizedTableName).getColumn(expr.getName());
                    boolean valid = false;
                    if (column != null) {
                        valid = column.isPrimaryKey()
                            || StringUtil.toBoolean(column.getAttribute("IsValidInWhere"), false);
                    }
                    if (!valid && dropUnmatched) {
                        return null;
                    }
                }
            }
        }
        return super.visitColumn(expr);
    }


    @Override
    protected ExpressionPart rewrite(ExpressionPart part) throws Exception {

        // Sides are compared by identity, so an unchanged pair is returned as is. If one side was
        // dropped, for example b in a AND b, the result is just a; if both sides were dropped, the
        // result is null.
        if (part instanceof LogicalExpr) {
            LogicalExpr binaryExpression = (LogicalExpr) part;
            Expression2 left = visitExpression(binaryExpression.getLeft());
            Expression2 right = visitExpression(binaryExpression.getRight());
            if (left != binaryExpression.getLeft() || right != binaryExpression.getRight()) {
                if (left != null && right != null) {
                    return new LogicalExpr(left, binaryExpression.getOperator(), right);
                }
                return left != null ? (ExpressionPart) left : (right != null ? (ExpressionPart) right : null);
            }
            return binaryExpression;
        }

        // A BETWEEN with any dropped part is removed whole, since it cannot stand without its
        // value or either of its bounds.
        if (part instanceof BetweenExpr) {
            BetweenExpr rangeExpression = (BetweenExpr) part;
            Expression2 expr = visitExpression(rangeExpression.getValueExpression());
            Expression2 low = visitExpression(rangeExpression.getLow());
            Expression2 high = visitExpression(rangeExpression.getHigh());
            if (expr != rangeExpression.getValueExpression() || low != rangeExpression.getLow()
                || high != rangeExpression.getHigh()) {
                if (expr != null && low != null && high != null) {
                    return new BetweenExpr(expr, low, high, rangeExpression.isNot());
                }
                return null;
            }
            return rangeExpression;
        }
        return super.rewrite(part);
    }
}
