package RenvaLin;

/**
 * A schema of a virtual catalog: its name and the connection its tables and columns are listed from.
 */
class SchemaEntry {
    public String name;
    public String schema;
    public ConnectionBase reader;
    /** The connection as the MySQL-protocol server serves it: tables, views, procedures, statements. */
    public MetadataConnection metadata;

    public SchemaEntry(String schema, ConnectionBase reader) {
        this.name = schema;
        this.schema = schema;
        this.reader = reader;
    }

    public String getName() {
        return name;
    }
}
