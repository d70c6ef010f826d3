/*
 * Turns a FROM table that carries a CROSS APPLY chain into a chain of inner joins against
 * generated tables. rewriteStatement starts expandCrossApply on the statement's table.
 * expandCrossApply walks the join chain depth first. For each table with cross applies it calls
 * rewriteJoins to qualify bare column references and complete the column lists, then wraps each
 * applied function in a formula over a table whose name carries the prefix that isCrossApplyTable
 * tests. Each rewriteStatement call creates fresh alias and column stacks, which the static
 * helpers push and pop.
 */
package RenvaLin;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;

class CrossApplyRewriter extends ScopeWrapper {
    /**
     * True only for tables named by expandCrossApply, whose names are this prefix followed by a
     * counter; a null spec or table name gives false.
     */
    public static boolean isCrossApplyTable(QualifiedName fromSpec) {
        return (fromSpec != null) && (fromSpec.getTable() != null) && fromSpec.getTable().startsWith("_ca1234567890");
    }

    /**
     * Returns fromSpec with a rebuilt cross apply chain, or fromSpec itself when no link needed
     * changing. Links are pushed in chain order, together with their context entries, and then
     * popped last to first so that the new chain can be linked back to front.
     */
    private static QualifiedName rewriteJoins(QualifiedName fromSpec, Stack<String> contextStack, Stack<String[]> contextColumns) throws Exception {
        Stack<TableRef> linkStack = new Stack<TableRef>();
        for (TableRef link = fromSpec.getCrossApply(); link != null; link = link.getNext()) {
            linkStack.push(link);
            rewriteTableRefs(link.getFunction(), contextStack, contextColumns);
            contextStack.push(NameUtils.isEmpty(link.getAlias()) ? link.getFunction().getName() : link.getAlias());
            String[] columns = new String[link.getColumns().size()];
            for (int i = 0; i < link.getColumns().size(); i++)
                columns[i] = link.getColumns().get(i).name;
            contextColumns.push(columns);
        }

        TableRef rewritePrefix = null;
        boolean modified = false;
        while (linkStack.size() > 0) {
            TableRef link = linkStack.pop();
            ColumnList aliasDef = link.getColumns();
            // Trailing links that already have both an alias and columns are kept with their
            // original next chain. Once one link is rebuilt, every earlier link must be rebuilt to
            // point at it. Example: for A, B, C where only B lacks an alias, C is kept, B becomes
            // new pointing at C, and A is rebuilt to point at the new B.
            if (!modified && !NameUtils.isEmpty(link.getAlias()) && aliasDef.size() != 0)
                rewritePrefix = link;
            else {
                // Rewrite STRING_SPLIT
                String alias = link.getAlias();
                // STRING_SPLIT has no column list, so one varchar(2000) column named value is
                // added to the link's own list.
                if (aliasDef.size() == 0 && NameUtils.equalsIgnoreCase(link.getFunction().getName(), "STRING_SPLIT")) {
                    FunctionColumnDef columnDef = new FunctionColumnDef();
                    columnDef.name = "value";
                    columnDef.type = "varchar";
                    columnDef.length = "2000";
                    aliasDef.add(columnDef);
                }

                rewritePrefix = new TableRef(link.getFunction(), alias, aliasDef, rewritePrefix);
                modified = true;
            }

            // These pops match the first loop's pushes and restore both stacks to their depth on
            // entry.
            contextStack.pop();
            contextColumns.pop();
        }


        if (modified)
            return fromSpec.withCrossApply(rewritePrefix);

        return fromSpec;
    }

    /**
     * Edits arguments in place. An argument is replaced at its own index only when rewriteFromItem
     * returns a different object; nested calls are edited inside and keep their identity.
     */
    private static void rewriteTableRefs(FunctionCall queryContext, Stack<String> contextStack, Stack<String[]> contextColumns) throws Exception {
        ColumnList columns = queryContext.getArguments();
        for (int i = 0; i < columns.size(); i++) {
            Expression2 original = (Expression2) columns.get(i);
            Expression2 rewritten = rewriteFromItem(original, contextStack, contextColumns);
            if (original != rewritten) {
                columns.remove(i);
                columns.add(i, rewritten);
            }
        }
    }

    private static Expression2 rewriteFromItem(Expression2 arg, Stack<String> contextStack, Stack<String[]> contextColumns) throws Exception {
        if (arg instanceof FunctionCall)
            rewriteTableRefs((FunctionCall) arg, contextStack, contextColumns);
        else if (arg instanceof TableReference) {
            // nop
        } else if (arg instanceof ColumnDef) {
            ColumnDef columnDef = (ColumnDef) arg;
            // Only unqualified columns are bound. When more than one alias is in scope, the name
            // first goes through ExpressionUtils.checkAmbiguous. It is then bound to the stack's
            // bottom alias, the outermost table, so in FROM orders CROSS APPLY f(id) the argument
            // id becomes orders.id.
            if (columnDef.getTable() == null) {
                if (contextStack.size() > 1) {
                    ExpressionUtils.checkAmbiguous(columnDef.getName(), null);
                }
                QualifiedName alias = new QualifiedName(contextStack.get(0));
                arg = new ColumnDef(alias, columnDef.getName());
            }
        }
        return arg;
    }

    public CrossApplyRewriter(ScriptContext context, EvaluationScope options) {
        super(context, options);
    }

    /**
     * Returns a rewritten copy, or null when neither this table nor any table joined to it has a
     * cross apply. The alias, or else the table name, stays on the context stack while this table
     * is processed, with * standing for its columns.
     */
    private static QualifiedName expandCrossApply(QualifiedName fromSpec, QueryScope scope, ColumnList<FormulaValue2> parameters, HashSet<String> usedAliases, Stack<String> contextStack, Stack<String[]> contextColumns) throws Exception {
        // We keep track of the path to the current table reference. This is used when
        // we encounter a cross apply and need to translate the table expression.
        // The alias of a table reference is pushed before it is processed
        // and popped right after it has been processed.

        String contextAlias = fromSpec.hasAlias() ? fromSpec.getAlias() : fromSpec.getTable();
        contextStack.push(contextAlias);
        contextColumns.push(new String[]{"*"});
        try {
            // Recursively rewrite joined tables
            JoinSpec outerSpec = fromSpec.getJoin();
            // The joined table is expanded first. Its rewritten form is kept in outerSpec, which
            // the loop below joins beneath the cross apply tables.
            if (outerSpec != null) {
                QualifiedName rewrittenOuterModel = CrossApplyRewriter.expandCrossApply(outerSpec.getTable(), scope, parameters, usedAliases, contextStack, contextColumns);
                if (rewrittenOuterModel != null) {
                    outerSpec = new JoinSpec(outerSpec.getType(), rewrittenOuterModel, outerSpec.getCondition());
                    if (!fromSpec.hasCrossApply())
                        return fromSpec.withJoin(outerSpec).withCrossApply(null);
                }
            }

            if (!fromSpec.hasCrossApply())
                return null;

            // STRING_SPLIT table function does not have a column list - fix it now before building SQL
            fromSpec = CrossApplyRewriter.rewriteJoins(fromSpec.rename(fromSpec.getCatalog(), fromSpec.getSchema(), fromSpec.getTable()), contextStack, contextColumns);

            // We now have a single stack with all the cross applied table references in it.
            // We pop them one by one and join each with the outer table using an inner join.
            // Each CA table wraps the original table function together with its columns
            // and is tagged by a specially named table.
            int caCount = 1;
            Stack<TableRef> linkStack = new Stack<TableRef>();
            for (TableRef link = fromSpec.getCrossApply(); link != null; link = link.getNext())
                linkStack.push(link);

            // An alias may be omitted only when a single function is applied; given aliases are
            // recorded in lower case.
            int tableCount = linkStack.size();
            while (linkStack.size() > 0) {
                TableRef link = linkStack.pop();
                ColumnList columnList = new ColumnList();
                FunctionCall model = (FunctionCall) link.getFunction().clone();

                String alias = link.getAlias();
                if (!NameUtils.isEmpty(alias))
                    usedAliases.add(alias.toLowerCase());
                else if (tableCount > 1)
                    throw new Exception("Table-valued function '" + model.getName() + "' in CROSS APPLY clause requires an alias");

                ColumnList paramList = link.getColumns();

                String tableName;
                // With a column list, the call goes through the cross apply function as named
                // arguments. Example: alias s with columns a and b over f(x) gives OUTPARNUM=2,
                // P1='s.a', P2='s.b', INPARNUM=1, a clone of x, and CA set to the SQL of that link
                // alone.
                if (paramList.size() > 0) {
                    // Fix mapping names
                    columnList.add(new NamedArg("OUTPARNUM", new FormulaValue2(new Literal(java.sql.Types.INTEGER, paramList.size(), null))));
                    for (int i = 0; i < paramList.size(); i++) {
                        String outparname = "P" + (i + 1);

                        FunctionColumnDef p = (FunctionColumnDef) paramList.get(i);
                        String columnName = NameUtils.isEmpty(alias) ? p.name : alias + "." + p.name;
                        columnList.add(new NamedArg(outparname, new FormulaValue2(new Literal(ValueType.STRING, columnName))));
                    }

                    columnList.add(new NamedArg("INPARNUM", new FormulaValue2(new Literal(java.sql.Types.INTEGER, model.getArguments().size(), null))));
                    for (Iterator<Expression2> iter = model.getArguments().iterator(); iter.hasNext(); ) {
                        Expression2 expr = iter.next();
                        columnList.add((Expression2) expr.clone());
                    }

                    TableRef singleTable = new TableRef(link.getFunction(), link.getAlias(), link.getColumns(), null);
                    String stmt = Dialect.getInstance().toSql(singleTable);
                    if (stmt == null)
                        throw new Exception(CrossApplyFunction.ERROR_MESSAGE);
                    columnList.add(new NamedArg("CA", new FormulaValue2(new Literal(ValueType.STRING, stmt))));

                    tableName = CrossApplyFunction.TABLE_VALUE_NAME;
                } else {
                    // STRING_SPLIT never reaches this branch, since rewriteJoins always gives it a
                    // column. Functions that TableFunctions marks as needing a WITH clause are
                    // rejected.
                    if (TableFunctions.requiresWithClause(model.getName()))
                        throw new Exception("Cross apply table valued function '" + model.getName() + "' should be used with WITH clause.");

                    columnList.add(model);
                    tableName = TableFunctions.TABLE_FUNCTION;
                }

                FunctionCall context = new FunctionCall(tableName, columnList);

                ColumnList items = new ColumnList();
                items.add(context);
                Formula formula = new Formula(items, new QualifiedName(null, null, TableFunctions.DUMMY, alias));

                // The generated table name marks this as a cross apply table
                QualifiedName caModel = new QualifiedName(formula, alias).rename(null, null, "_ca1234567890" + (caCount++)).withJoin(outerSpec);
                outerSpec = new JoinSpec(JoinKind.INNER, caModel, null);
            }

            return fromSpec.withJoin(outerSpec).withCrossApply(null);
        } finally {
            contextStack.pop();
            contextColumns.pop();
        }
    }

    @Override
    protected AbstractBlockState rewriteStatement(ScriptContext context) throws Exception {
        AbstractBlockState state = context.getStatement().getStatement();
        // Only Formula statements are rewritten; null here or from expandCrossApply means the
        // statement is used unchanged.
        if (!(state instanceof Formula))
            return null;

        QualifiedName fromSpec = state.getTableName();
        HashSet<String> usedAliases = new HashSet<String>();
        Stack<String> contextStack = new Stack<String>();
        Stack<String[]> columnStack = new Stack<String[]>();
        // The rewritten table becomes operand 0 of this clone, which is returned as the new
        // statement.
        AbstractBlockState stateClone = (AbstractBlockState) state.clone();
        fromSpec = CrossApplyRewriter.expandCrossApply(fromSpec, (QueryScope) context, context.getStatement().getParameters(), usedAliases, contextStack, columnStack);
        if (fromSpec == null)
            return null;

        ((Formula) stateClone).getOperands().set(0, fromSpec); ((Formula) stateClone).setOperands(((Formula) stateClone).getOperands());
        return stateClone;
    }

    @Override
    protected QueryExecutor evaluate(FormulaEvaluationContext newContext, ScriptContext outerContext, boolean required) throws Exception {
        // Forces required to false, whatever the caller passed.
        return super.evaluate(newContext, outerContext, false);
    }

}
