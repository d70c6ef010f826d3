/*
 * Answers column and table metadata requests by first asking the TableReader for one named table,
 * with an empty catalog or schema replaced by the connection defaults. When no name is given or
 * that lookup yields nothing usable, it falls back to the inherited delegate, and with no delegate
 * it returns an empty array.
 */
package RenvaLin;

public class ExcelDatabaseMetaData extends MetaDataProvider {

    private Capabilities connectionInfo;
    private TableReader schemaProvider;
    private boolean exactFilterSupported;

    public ExcelDatabaseMetaData(Capabilities connection, ResultSource results, TableReader schemaProvider) {
        super(connection, results);
        connectionInfo = connection;
        this.schemaProvider = schemaProvider;
        // Read once at construction; when false, getTables hands the delegate a null filter
        // instead of the caller's table name.
        exactFilterSupported = DriverConfig.properties.getBoolean(Capability.SupportsMetadataTableExactFilter, false);
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schema, String tableName, String columnName) throws Exception {
        // look the table up directly when a table name is given
        if (!StringUtil.isEmpty(tableName)) {
            catalog = StringUtil.defaultIfEmpty(catalog, connectionInfo.getDefaultCatalog());
            schema = StringUtil.defaultIfEmpty(schema, connectionInfo.getDefaultSchema());
            ColumnInfo[] info = schemaProvider.getColumns(catalog, schema,tableName);
            // On a null result the delegate is asked instead, and it receives the catalog and
            // schema already replaced by the defaults above, not the caller's empty values.
            if (info != null)
                return info;
        }

        if (delegate != null)
            return delegate.getColumns(catalog, schema, tableName, columnName);
        return new ColumnInfo[0];
    }

    @Override
    public TableInfo[] getTables(String catalog, String schema, String filter, String[] tableTypes) throws Exception {
        // look the table up directly when a table name is given
        if (!StringUtil.isEmpty(filter)) {
            catalog = StringUtil.defaultIfEmpty(catalog, connectionInfo.getDefaultCatalog());
            schema = StringUtil.defaultIfEmpty(schema, connectionInfo.getDefaultSchema());
            TableInfo tableInfo = schemaProvider.getTable(catalog, schema,filter);
            // A directly found table is returned only when tableTypes is null or contains its
            // type; otherwise control falls through to the delegate.
            if (tableInfo != null && (tableTypes==null || StringUtil.contains(tableTypes, tableInfo.getTableType())))
                return new TableInfo[] {tableInfo};
        }

        if (delegate != null)
            return delegate.getTables(catalog, schema, exactFilterSupported?filter:null, tableTypes);
        return new TableInfo[0];
    }

}
