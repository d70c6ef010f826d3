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
    protected ColumnInfo[] options;
    /** What the results report as their source. */
    protected Object context;
    protected String schemaName;
    protected String tableName;
    protected String source;
    protected Listener listener;

    protected MetadataReaderBase(SchemaList schemas, ColumnInfo[] columns) {
        this.schemas = schemas == null ? new SchemaList() : schemas;
        this.options = columns;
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

    /** The tables that have a primary key, one row a table. */
    public abstract EvalRow listPrimaryKeys() throws Exception;
}
