/*
 * Rewrites a query over a single formula source into an outer query that selects from that source
 * as an inner query, carrying the ORDER BY items across. rewrite checks the preconditions and
 * builds two FormulaBuilders, an inner one over the source and an outer one. It clears WHERE and
 * HAVING on both, names the inner query after the view, and wires column-collection lists into
 * both. It then asks isRewritable and finally resolves the inner ORDER BY against the outer query
 * through resolveOrderedRows.
 */
package RenvaLin;

import java.util.Hashtable;
import java.util.List;

class ColumnOrderRewriter extends AbstractRewriter {

    public ColumnOrderRewriter(SelectAnalysis context) {
        super(context);
    }

    @Override
    public boolean canApply() {
        return false;
    }

    /**
     * Returns a new list of order items whose expressions are resolved through a map built from
     * the column lists, keeping each direction, NULLS placement and collation. For example, ORDER
     * BY a DESC NULLS LAST becomes one item with a's resolved expression, DESC and NULLS LAST. A
     * null or empty input gives an empty list.
     */
    public static ColumnList<OrderItem> resolveOrderedRows(SelectAnalysis context, ColumnList<OrderItem> orderItems, QualifiedName qualifiedName,
                                                           ColumnList<Column> columnList, ColumnList<Column> sourceItems, Hashtable<String, String> colMapping,
                                                           ColumnList<Column> groupColumnList) throws Exception {
        ColumnList<OrderItem> orderColumns = new ColumnList<OrderItem>();
        if (orderItems == null || orderItems.size() == 0) {
            return orderColumns;
        }

        List orderByClause = context.clauses(SqlClause.ORDERBY);

        ColumnList<Expression2> tasks = new ColumnList<Expression2>();

        for (OrderItem orderItem : orderItems) {
            // All expressions are collected before any is resolved, so the map covers every order
            // item when resolution starts.
            collectOrderItems(orderItem.getExpression(), orderByClause, tasks, context, true);
        }

        Hashtable<String, Expression2> map = buildOrderMap(context, tasks, qualifiedName, columnList, sourceItems, colMapping,
                groupColumnList);

        for (OrderItem orderItem : orderItems) {
            Expression2 expression = resolveColumn(orderItem.getExpression(), map);
            orderColumns.add(new OrderItem(expression, orderItem.getDirection(),
                    orderItem.getNulls(), orderItem.getCollation()));
        }

        // The caller's list is emptied, so after this call only the returned list holds the order
        // items.
        orderItems.clear();
        return orderColumns;
    }

    @Override
    protected AbstractBlockState rewrite(SelectAnalysis context,
                                         ScriptContext scriptContext) throws Exception {
        Node statement = context.getSelect();

        // A null result means no rewrite; only Formula statements qualify.
        if (!(statement instanceof Formula)) {
            return null;
        }

        ColumnList<QualifiedName> arguments = ((Formula) statement).getOperands();
        QualifiedName firstArgument = arguments.size() > 0 ? arguments.get(0) : null;

        // Refuses when there are several operands, none, or the single operand's table name is
        // special.
        if (arguments.size() > 1 || firstArgument == null || SqlNameRules.isSpecialName(firstArgument.getTable())) {
            return null;
        }

        Object object = context.evaluate(statement.getTableName());
        FormulaBuilder builder = new FormulaBuilder((Formula) statement);
        // The inner builder uses Immediate mode only when the table name evaluates to a
        // non-volatile FunctionDefinition; otherwise both builders use the default mode.
        FormulaBuilder sourceBuilder = object instanceof FunctionDefinition && !((FunctionDefinition) object).isVolatile()
                ? new FormulaBuilder((Formula) statement, true, FormulaBuilder.Mode.Immediate)
                : new FormulaBuilder((Formula) statement);

        sourceBuilder.setCondition((ExpressionPart) null);
        sourceBuilder.setHaving((Expression2) null);

        builder.setCondition((ExpressionPart) null);
        builder.setHaving((ExpressionPart) null);

        // The outer query starts with no columns of its own and is given the source builder's
        // columns.
        builder.setColumns(new ColumnList<Expression2>(), sourceBuilder.getColumns());

        String alias = SelectStatement.alias(statement.getTableName());
        String viewName = statement.getTableName().getTable();
        // The inner query is wrapped under the statement's alias and renamed to the view name, so
        // outer references resolve against it.
        QualifiedName qualifiedName = new QualifiedName(sourceBuilder, alias).rename(null, null, viewName);
        builder.setTableName(qualifiedName);

        ColumnList<Column> columnList = sourceBuilder.getColumns();
        ColumnList<Column> orderItems = new ColumnList<Column>();

        // Columns gathered for the outer query go into orderItems, and those of the source go into
        // groupItems; both lists feed isRewritable and resolveOrderedRows.
        builder.setCollectedColumns(orderItems);

        ColumnList<Column> groupItems = new ColumnList<Column>();
        sourceBuilder.setCollectedColumns(groupItems);

        // Any failed check abandons the rewrite before ORDER BY is moved.
        if (!isRewritable(context, columnList, qualifiedName, orderItems, groupItems, null, builder.getCollectedColumns())) {
            return null;
        }

        // order columns
        builder.setOrderBy(resolveOrderedRows(context, sourceBuilder.getOrderBy(), qualifiedName, orderItems,
                groupItems, null, builder.getCollectedColumns()));

        return builder;
    }
}
