/*
 * Rewrites a filter tree so that negations end up only on leaves. pushNegationDown walks logical
 * nodes and, at each NotFilter over a filter, hands the operand to negate, which returns its
 * logical opposite. For a logical operand, negate builds the flipped form and passes it back to
 * pushNegationDown, so the two methods recurse into each other down to the leaves. Nodes that are
 * neither logical nor negated come back as the same object.
 */
package RenvaLin;

/**
 * Normalizes negations with De Morgan's law so that NOTs are
 * applied only to single predicates.
 */
public class NegationRewriter extends FilterRewriter {

    @Override
    protected QueryFilter2 rewrite(QueryFilter2 filter) throws Exception {
        return pushNegationDown(filter);
    }

    /**
     * Every logical node is rebuilt even when neither child changes; children that are not filters
     * are kept as they are.
     */
    private static QueryFilter2 pushNegationDown(QueryFilter2 filter) throws Exception {
        QueryFilter2 newFilter = filter;
        if (filter instanceof LogicalFilter) {
            LogicalFilter logicalFilter = (LogicalFilter) filter;

            Expression2 left = logicalFilter.getLeft();
            Expression2 right = logicalFilter.getRight();

            if (left instanceof QueryFilter2) {
                left = (Expression2) pushNegationDown((QueryFilter2) left);
            }

            if (right instanceof QueryFilter2) {
                right = (Expression2) pushNegationDown((QueryFilter2) right);
            }

            newFilter = new LogicalFilter(left, logicalFilter.getOperator(), right);
        } else if (filter instanceof NotFilter) {
            NotFilter negatedFilter = (NotFilter) filter;

            Expression2 expression = negatedFilter.getOperand();

            // A NotFilter whose operand is not a filter is returned unchanged.
            if (expression instanceof QueryFilter2) {
                QueryFilter2 inner = (QueryFilter2) expression;
                newFilter = negate(inner);
            }
        }
        return newFilter;
    }

    /**
     * Returns the opposite of filter. Predicates and function filters are wrapped in a NotFilter,
     * comparisons flip their operator, and a double negation collapses to its operand.
     */
    private static QueryFilter2 negate(QueryFilter2 filter) throws Exception {
        QueryFilter2 newFilter = filter;
        if (filter instanceof PredicateFilter) {
            newFilter = new NotFilter(filter);
        } else if (filter instanceof FunctionFilter) {
            newFilter = new NotFilter(filter);
        } else if (filter instanceof LogicalFilter) {
            LogicalFilter logicalFilter = (LogicalFilter) filter;

            Expression2 left = logicalFilter.getLeft();
            Expression2 right = logicalFilter.getRight();

            LogicalOperator logicalOperand;
            // NOT (a AND b) becomes NOT a OR NOT b, and any operator other than And becomes And.
            // The new node goes back through pushNegationDown so each NOT moves into its side, for
            // example NOT (x = 1 AND y > 2) ends as x <> 1 OR y <= 2.
            if (logicalFilter.getOperator() == LogicalOperator.And) {
                logicalOperand = LogicalOperator.Or;
            } else {
                logicalOperand = LogicalOperator.And;
            }

            newFilter = pushNegationDown(new LogicalFilter(new NotFilter(left), logicalOperand, new NotFilter(right)));
        } else if (filter instanceof NotFilter) {
            // ignore negation on negation
            NotFilter negatedFilter = (NotFilter) filter;
            // The operand is processed further, so NOT NOT (a OR NOT b) becomes a OR NOT b with
            // the inner negation still pushed down.
            newFilter = pushNegationDown((QueryFilter2) negatedFilter.getOperand());
        } else if (filter instanceof ComparisonFilter) {
            ComparisonFilter comparisonFilter = (ComparisonFilter) filter;
            // Each listed operator maps to its complement, for example BIGGER (x > 5) becomes
            // SMALLER_EQUAL (x <= 5) and IN becomes NOT_IN.
            switch (comparisonFilter.getOperator()) {
                case EQUAL:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), CompareOperator.NOT_EQUAL, comparisonFilter.getRight());
                    break;
                case BIGGER_EQUAL:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), CompareOperator.SMALLER, comparisonFilter.getRight());
                    break;
                case BIGGER:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), CompareOperator.SMALLER_EQUAL, comparisonFilter.getRight());
                    break;
                case SMALLER_EQUAL:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), CompareOperator.BIGGER, comparisonFilter.getRight());
                    break;
                case SMALLER:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), CompareOperator.BIGGER_EQUAL, comparisonFilter.getRight());
                    break;
                case NOT_EQUAL:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), CompareOperator.EQUAL, comparisonFilter.getRight());
                    break;
                case IS_NOT:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), CompareOperator.IS, comparisonFilter.getRight());
                    break;
                case NOT_IN:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), CompareOperator.IN, comparisonFilter.getRight());
                    break;
                case IN:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), CompareOperator.NOT_IN, comparisonFilter.getRight());
                    break;
                case IS:
                    newFilter = new ComparisonFilter(comparisonFilter.getLeft(), CompareOperator.IS_NOT, comparisonFilter.getRight());
                    break;
                // LIKE, NOT_LIKE and any operator not listed keep their operator and are wrapped
                // in a NotFilter instead.
                case NOT_LIKE:
                    newFilter = new NotFilter(filter);
                    break;
                case LIKE: {
                    newFilter = new NotFilter(filter);
                    break;
                }
                default:
                    newFilter = new NotFilter(filter);
                    break;
            }
        }
        return newFilter;
    }
}
