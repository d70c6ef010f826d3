/*
 * Drops or empties the metadata cache tables (sys_tables, sys_sps, sys_tablecolumns, sys_spparams)
 * of the database opened from the "connection" attribute, choosing them by the CacheType property.
 * execute stores that connection and its log writer in fields, and dropTable and deleteRows read
 * those fields for logging, so execute must set them before either helper runs. Each helper first
 * asks tableExists whether the table has any columns and returns quietly if not. Statement
 * failures are logged at level 1 and swallowed, so only a failure to open the database leaves
 * execute as a ProviderException.
 */
package RenvaLin;

final class CacheTableCleaner implements LicenseTask
{

    @Override
    public void execute(Connection2 properties)
        throws ProviderException
    {
        String cacheType = properties.getProperty("CacheType");
        // Both fields are assigned here and read by the helpers; a null "connection" attribute
        // fails with a NullPointerException on the next line.
        connection = (ConnectionBase)properties.getAttribute("connection");
        logger = connection.getLogWriter();
        ResultSource database;
        try
        {
            // Any failure to open the database is wrapped in a ProviderException carrying the
            // cause's message.
            database = connection.openDatabase(false);
        }
        catch(Exception e)
        {
            throw new ProviderException("", StringUtil.getMessage(e), e );
        }
        // The comparison ignores case, so "all" or "All" also clears all four tables, and so does
        // an empty or missing CacheType.
        if(StringUtil.equalsIgnoreCase("ALL", cacheType) || StringUtil.isEmpty(cacheType))
        {
            dropTable(database, "sys_tables");
            dropTable(database, "sys_sps");
            dropTable(database, "sys_tablecolumns");
            dropTable(database, "sys_spparams");
            return;
        }
        if(StringUtil.equalsIgnoreCase("TABLES", cacheType))
        {
            dropTable(database, "sys_tables");
            return;
        }
        if(StringUtil.equalsIgnoreCase("PROCEDURES", cacheType))
        {
            dropTable(database, "sys_sps");
            return;
        }
        if(StringUtil.equalsIgnoreCase("TABLECOLUMNS", cacheType))
        {
            // With a Name, only matching rows are deleted and the table stays; for example,
            // Name=Orders runs DELETE FROM [sys_tablecolumns] WHERE [TableName] = @p1 with p1
            // bound to Orders. Without a Name, the whole table is dropped.
            String tableName = properties.getProperty("Name");
            if(StringUtil.isEmpty(tableName))
                dropTable(database, "sys_tablecolumns");
            else
                deleteRows(database, "sys_tablecolumns", "TableName", tableName);
            return;
        }
        if(StringUtil.equalsIgnoreCase("PROCEDUREPARAMETERS", cacheType))
        {
            // Same rule as for table columns: a Name deletes the matching ProcedureName rows, and
            // no Name drops sys_spparams.
            String procedureName = properties.getProperty("Name");
            if(StringUtil.isEmpty(procedureName))
                dropTable(database, "sys_spparams");
            else
                deleteRows(database, "sys_spparams", "ProcedureName", procedureName);
            return;
        }
        else
        {
            // Any other CacheType value is ignored without an error.
            return;
        }
    }

    /**
     * A table counts as present only when getColumns returns at least one column; any exception
     * counts as absent, so the callers skip the table instead of failing.
     */
    private boolean tableExists(ResultSource database, String tableName)
    {
        boolean exists;
        try
        {
            ColumnInfo columns[] = database.getColumns(null, null, tableName, null);
            exists = columns != null && columns.length > 0;
        }
        catch(Exception e)
        {
            exists = false;
        }
        return exists;
    }

    private void deleteRows(ResultSource database, String tableName, String columnName, String value)
    {
        if(!tableExists(database, tableName))
            return;
        EvalRow qrow = null;
        Row row = null;
        StringBuilder query = new StringBuilder();
        try
        {
            FieldSpec parameters = new FieldSpec();
            query.append("DELETE FROM [").append(tableName).append("]");
            if(!StringUtil.isEmpty(columnName) && !StringUtil.isEmpty(value))
            {
                query.append(" WHERE ").append("[").append(columnName).append("] = @p1");
                parameters.add(new QueryParameter("p1", java.sql.Types.VARCHAR, value));
            }
            // The prepared row and the executed result are kept in locals so that the finally
            // block can close both.
            row = database.prepare(new Selector(ArgumentList.parse(query.toString()), 1));
            qrow = database.execute(row, parameters, 0);
            if(logger != null)
                logger.log(3, LogSources.DEFAULT.forName(connection.getUserConnectionId()), "Cleared the cache table '{0}'.", tableName);
        }
        catch(Exception e)
        {
            // The error is logged with the query text and swallowed, so execute still goes on to
            // the remaining tables in the ALL case.
            if(logger != null)
                logger.log(1, LogSources.DEFAULT.forName(connection.getUserConnectionId()), "Unable to delete rows from the cache table '{0}'. Query:'{1}', Error: '{2}'", tableName, query.toString(), StringUtil.getMessage(e));
            return;
        }
        finally
        {
            // The result is closed before the statement, and close errors are ignored so that the
            // second close still runs.
            if(qrow != null)
            {
                try
                {
                    qrow.close();
                }
                catch(Exception ignored) { }
                qrow = null;
            }
            if(row != null)
            {
                try
                {
                    row.close();
                }
                catch(Exception ignored) { }
                row = null;
            }
        }
    }

    private void dropTable(ResultSource database, String tableName)
    {
        if(!tableExists(database, tableName))
            return;
        EvalRow qrow = null;
        Row row = null;
        StringBuilder query = new StringBuilder();
        try
        {
            // Stays empty because DROP has no placeholders.
            FieldSpec parameters = new FieldSpec();
            // IF EXISTS keeps the statement from failing if the table is gone by the time it runs
            // after the tableExists check.
            query.append("DROP TABLE IF EXISTS [").append(tableName).append("]");
            row = database.prepare(new Selector(ArgumentList.parse(query.toString()), 1));
            qrow = database.execute(row, parameters, 0);
            if(logger != null)
                logger.log(3, LogSources.DEFAULT.forName(connection.getUserConnectionId()), "Dropped the cache table '{0}'.", tableName);
        }
        catch(Exception e)
        {
            if(logger != null)
                logger.log(1, LogSources.DEFAULT.forName(connection.getUserConnectionId()), "Unable to drop the cache table '{0}'. Query:'{1}', Error: '{2}'", tableName, query.toString(), StringUtil.getMessage(e));
            return;
        }
        finally
        {
            if(qrow != null)
            {
                try
                {
                    qrow.close();
                }
                catch(Exception ignored) { }
                qrow = null;
            }
            if(row != null)
            {
                try
                {
                    row.close();
                }
                catch(Exception ignored) { }
                row = null;
            }
        }
    }

    @Override
    public String getName()
    {
        return null;
    }

    /**
     * Null until execute runs; the log writer may also be null, which is why every log call is
     * guarded.
     */
    private ConnectionBase connection;
    private LogWriter logger;
}
