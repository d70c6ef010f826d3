/*
 * Statement whose query depends on whether the connection supports SCOPE_IDENTITY. prepare records
 * that once; buildQuery then runs either a one-row select on the target table or a column-less
 * passive scan of it.
 */
package RenvaLin;

import java.util.Vector;

class ScopeIdentityStatement extends BaseStatement
{

    private boolean identityAssigned;

    ScopeIdentityStatement()
    {
        // Until prepare runs, buildQuery takes the passive-scan path.
        identityAssigned = false;
    }

    @Override
    protected void prepare() throws Exception
    {
        // SCOPE_IDENTITY is looked up as a call with an empty argument list.
        identityAssigned = connection.getFunctions().lookup(new FunctionCall("SCOPE_IDENTITY", new ColumnList<Expression2>())).isSupported();
    }

    @Override
    protected EvalRow buildQuery() throws Exception
    {
        EvalRow simpleQuery = null;
        if(identityAssigned)
        {
            SelectBuilder queryBuilder = new SelectBuilder();
            queryBuilder.setConnection(connection);
            queryBuilder.setTable(tableRef);
            // Limits the select to a single row.
            queryBuilder.setMaxRows(1);
            queryBuilder.compile();
            simpleQuery = queryBuilder.execute();
        } else
        {
            simpleQuery = new PassiveScan(connection, null).setColumns(new ColumnInfo[0], new Vector()).prepare(new ExpressionBuilder(), null, tableRef.getTable(), true).open();
        }
        return simpleQuery;
    }
}
