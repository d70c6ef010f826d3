/*
 * Writes a JDBC ResultSet into a SQL Server table through the driver's bulk copy API, reached only
 * by reflection so the driver classes are loaded by name at run time. init must run first: it
 * stores the dialect and settings and loads both classes. setTable and setColumns then fix the
 * destination and the columns to map, and each write call builds, runs and closes one bulk copy.
 */
package RenvaLin;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;

class BulkCopyWriter implements BulkWriter {
    private SqlServerDialect connection;
    private ColumnInfo[] columnMappings;
    private BulkCopySettings settings;
    private String destinationTable;
    /**
     * The loaded classes are static, so one successful init serves every later instance.
     */
    private static Class bulkCopyClass = null;
    private static Class bulkCopyOptionsClass = null;

    public void init(SqlServerDialect connection, BulkCopySettings settings) throws Exception {
        this.connection = connection;
        this.settings = settings;
        // Class.forName throws ClassNotFoundException when the driver is absent, so the failure
        // comes from init rather than from write.
        if (bulkCopyClass == null) {
            bulkCopyClass = Class.forName("com.microsoft.sqlserver.jdbc.SQLServerBulkCopy");
        }
        if (bulkCopyOptionsClass == null) {
            bulkCopyOptionsClass = Class.forName("com.microsoft.sqlserver.jdbc.SQLServerBulkCopyOptions");
        }
    }

    @Override
    public void setTable(QualifiedName tableName) throws Exception {
        // Before init the dialect is null and the table name stays unset.
        if (connection != null) {
            destinationTable = connection.formatTableName(tableName);
        }
    }

    @Override
    public void setColumns(ColumnInfo[] ordinaryIdentifierList) {
        this.columnMappings = ordinaryIdentifierList;
    }

    @Override
    public ColumnInfo[] getColumns() {
        return columnMappings;
    }

    @Override
    public String getTableName() throws Exception {
        return destinationTable;
    }

    @Override
    public void write(ResultSet resultSet) throws Exception {
        Object bulk = null;
        Object options = null;
        // Returns silently, writing nothing, when init has never loaded the classes.
        if (bulkCopyClass == null || bulkCopyOptionsClass == null) {
            return;
        }
        try {
            connection.log(5, "Starting WriteToServer", new Object[0]);
            bulk = bulkCopyClass.getConstructor(Connection.class).newInstance(connection.connection);
            options = bulkCopyOptionsClass.getConstructor().newInstance();
            bulkCopyOptionsClass.getMethod("setBulkCopyTimeout", Integer.TYPE).invoke(options, settings.timeout);
            bulkCopyOptionsClass.getMethod("setBatchSize", Integer.TYPE).invoke(options, settings.batchSize);
            bulkCopyClass.getMethod("setDestinationTableName", String.class).invoke(bulk, destinationTable);
            bulkCopyClass.getMethod("setBulkCopyOptions", options.getClass()).invoke(bulk, options);
            // Each column maps to the destination column with the same name; with no columns set,
            // no mappings are added.
            if (columnMappings != null && columnMappings.length > 0) {
                for (int i = 0; i < columnMappings.length; i++) {
                    bulkCopyClass.getMethod("addColumnMapping", String.class, String.class).invoke(bulk, columnMappings[i].getName(), columnMappings[i].getName());
                }
            }
            connection.log(5, "Invoke WriteToServer", new Object[0]);
            bulkCopyClass.getMethod("writeToServer", ResultSet.class).invoke(bulk, resultSet);
        } catch (InvocationTargetException ex) {
            connection.log(1, "Invoke WriteToServer is failed. {0}", new Object[]{ex.getMessage()});
            throw ((Exception) ex.getTargetException());
        } finally {
            if (bulk != null) {
                // Errors from close are swallowed so they cannot replace the result or exception
                // of the write.
                try {
                    bulkCopyClass.getMethod("close").invoke(bulk);
                } catch (Exception e) {
                }
            }
        }
    }
}
