package RenvaLin;

/**
 * A connection as a metadata consumer sees it (a virtual database over the driver): open and close it,
 * list its tables, views, columns, stored procedures and their parameters by catalog, schema and table, and
 * prepare and run statements. The context names what the connection serves, the identifier the
 * connection within it. (InformationSchemaConnection implements the unrelated MetadataConnection2.)
 */
abstract class MetadataConnection {
    private final String context;
    private final String identifier;

    protected MetadataConnection(String context, String identifier) {
        this.context = context;
        this.identifier = identifier;
    }

    public String getContext() {
        return context;
    }

    public String getIdentifier() {
        return identifier;
    }

    public abstract void open() throws Exception;

    public abstract void close() throws Exception;

    public abstract TableInfo[] getTables(String catalog, String schema, String table) throws Exception;

    public abstract TableInfo[] getViews(String catalog, String schema, String table) throws Exception;

    public abstract ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

    public abstract RowIdInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception;

    public abstract PrivilegeInfo[] getProcedures(String catalog, String schema) throws Exception;

    public abstract PreparedQuery prepare(ArgumentList statement) throws Exception;

    public abstract EvalRow executePrepared(PreparedQuery statement, FieldSpec parameters) throws Exception;

    public abstract EvalRow executeQuery(ArgumentList statement, FieldSpec parameters, int maxRows) throws Exception;

    public abstract int executeUpdate(ArgumentList statement, FieldSpec parameters) throws Exception;

    public abstract EvalRow executeSql(String sql, FieldSpec parameters) throws Exception;

    /** The statement as the connection runs it (rewritten for its dialect). */
    public abstract ArgumentList transform(ArgumentList statement, FieldSpec parameters) throws Exception;
}
