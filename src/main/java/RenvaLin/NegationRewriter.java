package RenvaLin;

/**
 * Normalizes negations with De Morgan's law so that NOTs are
 * applied only to single predicates.
 */
public class NegationRewriter extends FilterRewriter {

    @Override
    protected QueryFilter rewrite(QueryFilter filter) throws Exception {
        return pushNegationDown(filter);
    }

    private static QueryFilter pushNegationDown(QueryFilter filter) throws Exception {
        QueryFilter newFilter = filter;
        if (filter instanceof LogicalFilter) {
            LogicalFilter logicalFilter = (LogicalFilter) filter;

            Expression left = logicalFilter.getLeft();
            Expression right = logicalFilter.getRight();

            if (left instanceof QueryFilter) {
                left = pushNegationDown((QueryFilter) left);
            }

            if (right instanceof QueryFilter) {
                right = pushNegationDown((QueryFilter) right);
            }

            newFilter = new LogicalFilter(left, logicalFilter.getOperator(), right);
        } else if (filter instanceof NotFilter) {
            NotFilter negatedFilter = (NotFilter) filter;

            Expression expression = negatedFilter.getOperand();

            if (expression instanceof QueryFilter) {
                QueryFilter inner = (QueryFilter) expression;
                newFilter = negate(inner);
            }
        }
        return newFilter;
    }

    private static QueryFilter negate(QueryFilter filter) throws Exception {
        QueryFilter newFilter = filter;
        if (filter instanceof PredicateFilter) {
            newFilter = new NotFilter(filter);
        } else if (filter instanceof FunctionFilter) {
            newFilter = new NotFilter(filter);
        } else if (filter instanceof LogicalFilter) {
            LogicalFilter logicalFilter = (LogicalFilter) filter;

            Expression left = logicalFilter.getLeft();
            Expression right = logicalFilter.getRight();

            LogicalOperator logicalOperand;
            if (logicalFilter.getOperator() == LogicalOperator.And) {
                logicalOperand = LogicalOperator.Or;
            } else {
                logicalOperand = LogicalOperator.And;
            }

            newFilter = pushNegationDown(new LogicalFilter(new NotFilter(left), logicalOperand, new NotFilter(right)));
        } else if (filter instanceof NotFilter) {
            // ignore negation on negation
            NotFilter negatedFilter = (NotFilter) filter;
            newFilter = pushNegationDown((QueryFilter) negatedFilter.getOperand());
        } else if (filter instanceof ComparisonFilter) {
            ComparisonFilter comparisonFilter = (ComparisonFilter) filter;
            switch (comparisonFilter.getOperator()) {
                case EQUAL:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOperator.NOT_EQUAL, comparisonFilter.getRight());
                    break;
                case BIGGER_EQUAL:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOperator.SMALLER, comparisonFilter.getRight());
                    break;
                case BIGGER:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOperator.SMALLER_EQUAL, comparisonFilter.getRight());
                    break;
                case SMALLER_EQUAL:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOperator.BIGGER, comparisonFilter.getRight());
                    break;
                case SMALLER:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOperator.BIGGER_EQUAL, comparisonFilter.getRight());
                    break;
                case NOT_EQUAL:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOperator.EQUAL, comparisonFilter.getRight());
                    break;
                case IS_NOT:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOperator.IS, comparisonFilter.getRight());
                    break;
                case NOT_IN:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOperator.IN, comparisonFilter.getRight());
                    break;
                case IN:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOperator.NOT_IN, comparisonFilter.getRight());
                    break;
                case IS:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), ComparisonOperator.IS_NOT, comparisonFilter.getRight());
                    break;
                case FALSE:
                    newFilter = new NotFilter(filter);
                    break;
                case LIKE: {
                    newFilter = new NotFilter(filter);
                    break;
                }
                case CUSTOM:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), comparisonFilter.getCustomOperator(), comparisonFilter.getRight());
                    break;
            }
        }
        return newFilter;
    }
}
