/*
 * Walks a query tree and rewrites its GROUP BY or ORDER BY expressions, depending on the clause it
 * was given. An expression that matches an aggregate function call in the select list is replaced
 * by a reference to that column's alias. For each query block with a table, it first runs a
 * ColumnVisitor over the block. It then fills the shared ColumnMatcher with the block's aggregate
 * columns and passes every grouping or ordering expression through JoinBuilder.transform with that
 * matcher. Set operations are handled by visiting both sides.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

final class SortGroupRewriter
    extends Walker
{
    public SortGroupRewriter(Walker parent,
        List<Exception> errors, SqlClause clause)
    {
        super(parent, errors);
        this.clause = clause;
    }

    @Override
    public void visit(Node node, Context2 context) throws Exception
    {
        // Nodes that are not query blocks are left alone.
        if (!(node instanceof AbstractBlockState)) {
            return;
        }
        if (node instanceof SetOperation) {
            // recurse
            visit(((SetOperation) node).getLeft(), context);
            visit(((SetOperation) node).getRight(), context);
            return;
        }
        // Every block that is not a set operation is treated as a Formula.
        final Formula queryNode = (Formula) node;

        // A block without a table name gets no column visit and no rewrite.
        if (queryNode.getTableName() == null) {
            return;
        }

        // visit the columns of the node first
        final ColumnVisitor colVisitor =
            new ColumnVisitor(this, errors, context);
        node.accept(colVisitor);

        // Nothing needs rewriting when the selected clause is empty or absent.
        if (clause == SqlClause.GROUPBY
            && (queryNode.getGroupBy() == null || queryNode.getGroupBy().size() == 0))
        {
            return;
        }
        if (clause == SqlClause.ORDERBY
            && (queryNode.getOrderBy() == null || queryNode.getOrderBy().size() == 0))
        {
            return;
        }

        // collect the aggregate columns
        ColumnList<Column> cols =
            new ColumnList<Column>();
        for (Column mea : queryNode.getColumns()) {
            // Only function calls with an aggregate name can be matched. For example, in SELECT
            // SUM(x) AS s ... ORDER BY SUM(x), the ordering becomes a reference to s.
            if (mea instanceof FunctionCall && AggregateFunction.isAggregate(mea.getName())) {
                cols.add(mea);
            }
        }
        // prepare must run before any transform, because the matcher compares against the keys it
        // builds here.
        matcher.prepare(cols);

        if (clause == SqlClause.GROUPBY) {
            ColumnList groupings = queryNode.getGroupBy();
            for (int j = 0; j < groupings.size(); j++) {
                Expression2 exp = (Expression2) groupings.get(j);
                exp = JoinBuilder.transform(
                    exp,
                    null,
                    matcher);
                // Identity comparison: the list slot is replaced only when transform returned a
                // different object.
                if (exp != groupings.get(j)) {
                    groupings.set(j, exp);
                }
            }
            queryNode.setGroupBy(groupings);
        }

        if (clause == SqlClause.ORDERBY) {
            ColumnList orderby = queryNode.getOrderBy();
            for (int j = 0; j < orderby.size(); j++) {
                OrderItem item =
                    (OrderItem) orderby.get(j);
                Expression2 orig = item.getExpression();
                Expression2 exp = JoinBuilder.transform(
                    orig,
                    null,
                    matcher);
                // A matched item is rebuilt with the same direction, null ordering and collation,
                // so only its expression changes.
                if (exp != orig) {
                    orderby.set(
                        j,
                        new OrderItem(
                            exp, item.getDirection(), item.getNulls(),
                            item.getCollation()));
                }
            }
            queryNode.setOrderBy(orderby);
        }
    }

    private final SqlClause clause;
    /**
     * A single matcher is shared by every block visited. Each prepare call replaces the state from
     * the previous block.
     */
    private final ColumnMatcher matcher = new ColumnMatcher();

    class ColumnMatcher
        implements RewriteRule
    {
        /**
         * items and keys line up by index. keys holds null where no key could be built.
         */
        private ColumnList<Column> items;
        private ArrayList<String> keys;
        /**
         * Stays null if getInstance throws, and then matches returns false and rewrite keeps every
         * expression.
         */
        private ColumnKeyBuilder rec;

        public ColumnMatcher()
        {
            try {
                rec = ColumnKeyBuilder.getInstance();
            } catch (Exception ex) {
                // without a key builder nothing is matched
            }
        }

        /**
         * Adds exactly one key per column, null for a column that is not a function call or whose
         * key fails, so that keys.get(i) belongs to items.get(i).
         */
        public void prepare(ColumnList<Column> items) {
            this.items = items;
            this.keys = new ArrayList<String>();
            for (Column col : items) {
                boolean keyExists = false;
                try {
                    if (rec != null && col instanceof FunctionCall) {
                        keys.add(
                            rec.getKey(col));
                        keyExists = true;
                    }
                } catch (Exception ex) {
                    // the column gets no key
                }
                if (! keyExists) {
                    keys.add(null);
                }
            }
        }

        /**
         * Computes the key of exp and compares it with each non-empty prepared key. A key error
         * counts as no match.
         */
        @Override
        public boolean matches(Expression2 exp, Expression2 sortCol) {
            if (rec == null || !(exp instanceof FunctionCall)) {
                return false;
            }
            // potential sort or grouping column
            String key;
            try {
                key = rec.getKey(exp);
            } catch (Exception ex) {
                return false;
            }
            // Columns with no key are skipped, so they can never match.
            for (int i = 0; i < items.size(); i++) {
                String thatKey = keys.get(i);
                if (StringUtil.isEmpty(thatKey)) {
                    continue;
                }
                if (key.equals(thatKey)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns a reference to the alias of the first prepared column with an equal key.
         * Otherwise exp comes back unchanged, which makes the identity checks in visit leave the
         * slot alone.
         */
        @Override
        public Expression2 rewrite(Expression2 exp, Expression2 sortCol) {
            if (rec == null || !(exp instanceof FunctionCall)) {
                return exp;
            }
            // potential sort or grouping column
            String key;
            try {
                key = rec.getKey(exp);
            } catch (Exception ex) {
                return exp;
            }
            for (int i = 0; i < items.size(); i++) {
                Column thatCol =
                    items.get(i);
                String thatKey = keys.get(i);
                if (StringUtil.isEmpty(thatKey)) {
                    continue;
                }
                if (key.equals(thatKey)) {
                    // found a replacement
                    return new ColumnDef(thatCol.getAlias());
                }
            }
            return exp;
        }
    }
}
