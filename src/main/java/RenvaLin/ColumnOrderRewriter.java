package RenvaLin;

import java.util.Hashtable;
import java.util.List;

class ColumnOrderRewriter extends AbstractRewriter {

    public ColumnOrderRewriter(ExecutionContext context) {
        super(context);
    }

    @Override
    public boolean canApply() {
        return false;
    }

    public static ColumnList<OrderItem> resolveOrderedRows(ExecutionContext context, ColumnList<OrderItem> orderItems, QualifiedName qualifiedName,
                                                           ColumnList<Column> columnList, ColumnList<Column> sourceItems, Hashtable<String, String> colMapping,
                                                           ColumnList<Column> groupColumnList) throws Exception {
        ColumnList<OrderItem> orderColumns = new ColumnList<OrderItem>();
        if (orderItems == null || orderItems.size() == 0) {
            return orderColumns;
        }

        List orderByClause = context.clauses(ClauseType.OrderBy);

        ColumnList<Expression2> tasks = new ColumnList<Expression2>();

        for (OrderItem orderItem : orderItems) {
            collectOrderItems(orderItem.getExpression(), orderByClause, tasks, context, true);
        }

        Hashtable<String, Expression2> map = buildOrderMap(context, tasks, qualifiedName, columnList, sourceItems, colMapping,
                groupColumnList);

        for (OrderItem orderItem : orderItems) {
            Expression2 expression = resolveColumn(orderItem.getExpression(), map);
            orderColumns.add(new OrderItem(expression, orderItem.getDirection(),
                    orderItem.getNulls(), orderItem.getCollation()));
        }

        orderItems.clear();
        return orderColumns;
    }

    @Override
    protected AbstractBlockState rewrite(ExecutionContext context,
                                         ScriptContext scriptContext) throws Exception {
        Node statement = context.getStatement();

        if (!(statement instanceof Formula)) {
            return null;
        }

        ColumnList<QualifiedName> arguments = ((Formula) statement).getArguments();
        QualifiedName firstArgument = arguments.size() > 0 ? arguments.get(0) : null;

        if (arguments.size() > 1 || firstArgument == null || firstArgument.isWildcard()) {
            return null;
        }

        Object object = context.evaluate(statement.getSourceRef());
        FormulaBuilder builder = new FormulaBuilder((Formula) statement);
        FormulaBuilder sourceBuilder = object instanceof FunctionHolder && ((FunctionHolder) object).isDeterministic()
                ? new FormulaBuilder((Formula) statement, true, FormulaBuilder.Mode.Immediate)
                : new FormulaBuilder((Formula) statement);

        sourceBuilder.setFilter((Expression2) null);
        sourceBuilder.setHaving((Expression2) null);

        builder.setWhere((ExpressionPart) null);
        builder.setGroupFilter((ExpressionPart) null);

        builder.setColumns(new ColumnList<Expression2>(), sourceBuilder.getColumnList());

        String alias = statement.getAlias();
        String viewName = statement.getSourceRef().getName();
        QualifiedName qualifiedName = new QualifiedName(sourceBuilder, alias, viewName);
        builder.setSource(qualifiedName);

        ColumnList<Column> columnList = sourceBuilder.getColumns();
        ColumnList<Column> orderItems = new ColumnList<Column>();

        builder.setCollectedColumns(orderItems);

        ColumnList<Column> groupItems = new ColumnList<Column>();
        sourceBuilder.setCollectedColumns(groupItems);

        if (!isRewritable(context, columnList, qualifiedName, orderItems, groupItems, null, builder.getContext())) {
            return null;
        }

        // order columns
        builder.setOrders(resolveOrderedRows(context, sourceBuilder.getOrderColumns(), qualifiedName, orderItems,
                groupItems, null, builder.getContext()));

        return builder;
    }
}
