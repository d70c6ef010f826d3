package RenvaLin;

/**
 * Base of the readers that list metadata (constraints, keys...) of the tables of a list of schemas as
 * rows of a result: setFilter limits them to a schema and a table; a table or schema that can't be read
 * is reported to the listener and skipped.
 */
abstract class MetadataReaderBase {
    /** Hears the tables and schemas that could not be read: level, source, message. */
    public interface Listener {
        void onEvent(int level, String source, String message);
    }

    protected SchemaList schemas;
    /** The columns of the rows the reader lists. */
    protected ColumnInfo[] columns;
    /** What the results report as their source. */
    protected Object context;
    protected String schemaName;
    protected String tableName;
    protected String source;
    protected Listener listener;

    protected MetadataReaderBase(SchemaList schemas, ColumnInfo[] columns) {
        this.schemas = schemas == null ? new SchemaList() : schemas;
        this.columns = columns;
        this.context = this;
        this.source = getClass().getSimpleName();
    }

    /** Limits the rows to the schema and the table (null or "" for all). */
    public void setFilter(String schemaName, String tableName) {
        this.schemaName = schemaName;
        this.tableName = tableName;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The rows of the reader (for the primary key reader, the tables that have a primary key, one row a table). */
    public abstract EvalRow execute() throws Exception;

    /** The statement the reader answers (a query of a metadata table). */
    protected ArgumentList arguments;

    public void setArguments(ArgumentList arguments) {
        this.arguments = arguments;
    }

    /** Limits the rows to the schema (null or "" for all). */
    public void setSchema(String schemaName) {
        this.schemaName = schemaName;
    }

    /** Limits the rows to the table (null or "" for all). */
    public void setTable(String tableName) {
        this.tableName = tableName;
    }

    /** Reports the tables and schemas that could not be read to the logger. */
    public void setLogger(ErrorListener logger) {
        this.listener = logger == null ? null : logger::log;
    }

    /** The database the reader answers for: what it reports comes from it. */
    public void setDatabase(String database) {
        if (!StringUtil.isEmpty(database)) {
            this.source = database;
        }
    }

    /**
     * Takes the filter of the statement: where no schema or table was set, the schema and table its WHERE
     * asks for (TABLE_SCHEMA = 'db' AND TABLE_NAME = 't').
     */
    public void run() throws Exception {
        if (arguments == null || arguments.getStatement() == null) {
            return;
        }
        NameParts parts = new NameParts(null);
        parts.read(arguments.getStatement());
        if (StringUtil.isEmpty(schemaName)) {
            schemaName = parts.getSchema();
        }
        if (StringUtil.isEmpty(tableName)) {
            tableName = parts.getTable();
        }
    }
}
