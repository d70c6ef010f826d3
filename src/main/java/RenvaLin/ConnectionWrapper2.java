/*
 * Adapts a ConnectionBase to MetadataConnection. Open, close and metadata calls forward to the
 * connection, while statements are built by StatementFactory over the connection's SQL engine and
 * run there. prepare executes the statement once to read its columns and collects its named
 * parameters. executeSql fills in missing parameter types from the connection before it runs raw
 * SQL.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards connection calls to the wrapped ConnectionBase.
 */
class ConnectionWrapper2 extends MetadataConnection {
    private ConnectionBase connection;

    public ConnectionWrapper2(ConnectionBase connection, String context, String identifier) {
        super(context, identifier);
        this.connection = connection;
    }

    @Override
    public void open() throws Exception {
        connection.open();
    }

    @Override
    public void close() throws Exception {
        connection.close();
    }

    @Override
    public TableInfo[] getTables(String databaseName, String schemaPattern, String types) throws Exception {
        SchemaOptions v = new SchemaOptions();
        // Catalog schemas are expanded unless the connection's capability setting says otherwise;
        // includeAll is set for both table and view listings.
        v.expandCatalogSchemas = connection.getBoolean(Capability.ExpandCatalogSchemas, true);
        v.includeAll = true;
        TableTypeList schemaResolver = connection.getTableTypeList();
        // getTables and getViews differ only in the type list: table types here, view types in
        // getViews.
        return connection.getTables(databaseName, schemaPattern, types, schemaResolver.getTableTypes(), v);
    }

    @Override
    public TableInfo[] getViews(String databaseName, String schemaPattern, String types) throws Exception {
        SchemaOptions v = new SchemaOptions();
        v.expandCatalogSchemas = connection.getBoolean(Capability.ExpandCatalogSchemas, true);
        v.includeAll = true;
        TableTypeList schemaResolver = connection.getTableTypeList();
        return connection.getTables(databaseName, schemaPattern, types, schemaResolver.getViewTypes(), v);
    }

    @Override
    public ColumnInfo[] getColumns(String databaseName, String table, String name) throws Exception {
        return connection.listColumns(databaseName, table, name);
    }

    @Override
    public RowIdInfo[] getProcedureParameters(String databaseName, String table, String name) throws Exception {
        return connection.getProcedureParameters(databaseName, table, name);
    }

    @Override
    public PrivilegeInfo[] getProcedures(String databaseName, String table) throws Exception {
        // Passes null and false to the connection and copies the returned list into an array.
        return connection.getProcedures(databaseName, table, null, false).toArray(new PrivilegeInfo[0]);
    }

    @Override
    public PreparedQuery prepare(ArgumentList v) throws Exception {
        ExecutableStatement result = new StatementFactory().create(getEngine(), v);
        // The flag records whether the statement is a SELECT.
        PreparedQuery wrapper = new PreparedQuery(v.getType() == StatementType.SELECT);
        wrapper.setStatement(result);
        wrapper.setColumns(readColumns(result));
        wrapper.setParameters(readParameters(result));
        return wrapper;
    }

    @Override
    public EvalRow executePrepared(PreparedQuery statement, FieldSpec counterColumnAssignments) throws Exception {
        return ((ExecutableStatement) statement.getStatement()).execute(counterColumnAssignments);
    }

    @Override
    public EvalRow executeQuery(ArgumentList list, FieldSpec join, int tableAliases) throws Exception {
        return new StatementFactory().create(getEngine(), list).execute(join);
    }

    @Override
    public int executeUpdate(ArgumentList from, FieldSpec join) throws Exception {
        // The row is closed in finally even when reading the update count fails.
        EvalRow row = new StatementFactory().create(getEngine(), from).execute(join);
        try {
            return row.getUpdateCount();
        } finally {
            row.close();
        }
    }

    @Override
    public EvalRow executeSql(String query, FieldSpec params) throws Exception {
        ExecutableStatement result = new StatementFactory().create(connection, 4, query);
        ParameterDescription desc = null;
        // Types are looked up only when needed: describeParameters runs at most once, on the first
        // QueryParameter without a type, and the described type at the same position is applied.
        // Entries that are not QueryParameter, or that already have a type, are left as they are.
        if (params != null && params.size() > 0) {
            // Ensure that types are set for parameters.
            for (int count = 0; count < params.size(); count++) {
                QueryParameter spec = params.get(count) instanceof QueryParameter ? (QueryParameter) params.get(count) : null;
                if (spec == null || spec.hasType())
                    continue;
                if (desc == null)
                    desc = connection.describeParameters(null, null, query);
                spec.setType(desc.getType(count));
            }

        }
        return result.execute(params);
    }

    /** The SQL engine the statements run in: the connection's. */
    protected SqlEngine getEngine() {
        return connection.getEngine();
    }

    @Override
    public ArgumentList transform(ArgumentList identifier, FieldSpec requestParams) throws Exception {
        // Returns the argument list unchanged; requestParams is not used.
        return identifier;
    }

    private static ColumnFactory[] readColumns(ExecutableStatement result) throws Exception {
        EvalRow rs = null;
        try {
            // Runs the statement in fetch mode 2 only to read its column metadata; finally
            // restores mode 0 and closes the result even on failure, so a later execute runs in
            // the normal mode.
            result.setFetchMode(2);
            rs = result.execute();
            return TableWrapper.wrap(rs.getColumns());
        } finally {
            result.setFetchMode(0);
            if (rs != null)
                rs.close();
        }
    }

    private static QueryParameter[] readParameters(ExecutableStatement result) throws Exception {
        // Get the input parameters if supported.
        if (result.getStatement().getNode() == null)
            return new QueryParameter[0];

        // Without a parsed node there are no parameters; otherwise only expressions flagged as
        // parameters are kept, each by name with a null second argument.
        List<QueryParameter> ret = new ArrayList<QueryParameter>();
        for (FormulaValue2 expr : result.getStatement().getParameters()) {
            if (!expr.isParameter())
                continue;

            QueryParameter condition = new QueryParameter(expr.getName(), null);
            ret.add(condition);
        }
        return ret.toArray(new QueryParameter[0]);
    }
}
