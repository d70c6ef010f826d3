package RenvaLin;

import java.util.Hashtable;

public class CriteriaFilter extends ExpressionRewriter {

    private final Hashtable<String, FilterCriteria> criteriaMap;
    private final boolean dropUnmatched;
    private final QualifiedName qualifiedName;

    public CriteriaFilter(Hashtable<String, FilterCriteria> criteriaMap, QualifiedName qualifiedName,
                          boolean dropUnmatched) {
        this.criteriaMap = criteriaMap;
        this.dropUnmatched = dropUnmatched;
        this.qualifiedName = qualifiedName;
    }

    @Override
    protected Column rewriteColumn(Column expr) throws Exception {

        if (SqlClause.CRITERIA == clause) {
            if (expr instanceof ColumnDef) {

                String normalizedTableName = StringUtil.normalize(qualifiedName.getName());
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
        return super.rewriteColumn(expr);
    }


    @Override
    protected ExpressionPart rewritePart(ExpressionPart part) throws Exception {

        if (part instanceof BinaryExpression) {
            BinaryExpression binaryExpression = (BinaryExpression) part;
            Expression2 left = rewriteExpression(binaryExpression.getLeft());
            Expression2 right = rewriteExpression(binaryExpression.getRight());
            if (left != binaryExpression.getLeft() || right != binaryExpression.getRight()) {
                if (left != null && right != null) {
                    return new BinaryExpression(left, binaryExpression.getOperator(), right);
                }
                return left != null ? (ExpressionPart) left : (right != null ? (ExpressionPart) right : null);
            }
            return binaryExpression;
        }

        if (part instanceof RangeExpression) {
            RangeExpression rangeExpression = (RangeExpression) part;
            Expression2 expr = rewriteExpression(rangeExpression.getExpression());
            Expression2 high = rewriteExpression(rangeExpression.getHigh());
            if (expr != rangeExpression.getExpression() || high != rangeExpression.getHigh()) {
                if (expr != null && high != null) {
                    return new RangeExpression(expr, rangeExpression.getLow(), high);
                }
                return null;
            }
            return rangeExpression;
        }
        return super.rewritePart(part);
    }
}
