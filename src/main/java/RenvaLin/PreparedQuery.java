package RenvaLin;

/**
 * A statement prepared on a metadata connection: whether it is a query (SELECT), the engine's prepared
 * statement that runs it, the columns of its result and its parameters.
 */
class PreparedQuery {
    private final boolean query;
    private Object statement;
    private ColumnFactory[] columns = new ColumnFactory[0];
    private QueryParameter[] parameters = new QueryParameter[0];

    public PreparedQuery(boolean query) {
        this.query = query;
    }

    /** True for a query, which returns rows; false for a statement that changes data. */
    public boolean isQuery() {
        return query;
    }

    /** The engine's prepared statement. */
    public Object getStatement() {
        return statement;
    }

    public void setStatement(Object statement) {
        this.statement = statement;
    }

    public ColumnFactory[] getColumns() {
        return columns;
    }

    public void setColumns(ColumnFactory[] columns) {
        this.columns = columns == null ? new ColumnFactory[0] : columns;
    }

    public QueryParameter[] getParameters() {
        return parameters;
    }

    public void setParameters(QueryParameter[] parameters) {
        this.parameters = parameters == null ? new QueryParameter[0] : parameters;
    }
}
