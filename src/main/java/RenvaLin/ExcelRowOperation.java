/*
 * Runs UpdateRow, AppendRow or DeleteRow against a sheet by filling a request configuration and
 * handing it to a command through the connection. Without a subquery, one row is described by the
 * statement's columns and RowId condition. With a subquery, its rows are fetched from the result
 * store, written into the configuration together, and a LastResultInfo row is stored for each.
 * Commands report back through onRecord, which fills the results list read afterwards.
 */
package RenvaLin;

import java.util.HashMap;
import java.util.Vector;

/**
 *
 * Performs the UpdateRow, AppendRow and DeleteRow operations on Excel.
 *
 */
public class ExcelRowOperation extends ExcelSourceOperation implements RequestHandler,LicenseTask
{
    /**
     * The operation we will be performing (UpdateRow, AppendRow or DeleteRow)
     */
    private String operation;

    /**
     * Filled by onRecord as executed commands report records; its size and first entry decide the
     * affected-row count and the RowIds returned.
     */
    private Vector results = new Vector();

    /**
     * Main entry point
     */
    @Override
    public void execute(Connection2 conn) throws ConfigException
    {
        // The operation is read and checked before initialize, so a missing one fails without any
        // setup.
        this.operation = conn.getProperty("operation");
        if (StringUtil.isEmpty(operation))
        {
            throw JapaneseMessages.createError(
            "ExecuteOperationException",
            "The operation to execute was not specified.");
        }
        initialize(conn);

        // Write operations are refused when AggregateFiles is true or when a
        // TemporaryExcelFilePath is configured for the connection.
        if (StringUtil.toBoolean(props.get("AggregateFiles"),false))
            throw JapaneseMessages.createError(
            "ExecuteOperationException",
            "The operations CREATE, DROP, INSERT, UPDATE, DELETE are not permitted when AggregateFiles is set to true.");

        if (!StringUtil.isEmpty(ConfigValidator.getValue(ConfigValidator.getConnection(context),"TemporaryExcelFilePath")))
            throw JapaneseMessages.createError(
            "ExecuteOperationException",
            "The [{0}] operation is not supported for cloud sources.",this.operation);

        // A subquery in the statement switches to the multi-row path.
        if (query != null &&
            ConfigValidator.hasSubquery(query.getNode()))
        {
            executeOnSheetRows(context,operation,props);
        }
        else
        {
            dispatchOperation(context,operation,props);
        }

        // The CloseFile property closes the connection only after the operation has run.
        if (StringUtil.toBoolean(props.get("CloseFile"),false))
        {
            context.execute(new CloseConnectionCommand(),props, new NoOpResultHandler());
        }
            
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public void onRecord(AttributeReader tables) throws ProviderException
    {
       // Each record is kept as received; nothing is read from it here.
       results.add(tables);
    }

    /**
     * Copies the RowId and rows@next request attributes into the given configuration.
     */
    private void copyRowIdInputs(AttributeReader tmp) throws ConfigException
    {
        AttributeReader props = context.getProperties();
        String[] names = props.keys();
        for (int i=0;i<names.length;i++)
        {
            // Only RowId and rows@next are copied, matched ignoring case; the three skipped names
            // could not match those two anyway.
            if (StringUtil.equalsIgnoreCase(names[i],"table")) continue;
            if (StringUtil.equalsIgnoreCase(names[i],"@x-http-method")) continue;
            if (StringUtil.equalsIgnoreCase(names[i],"operation")) continue;
            if (StringUtil.equalsIgnoreCase(names[i],"RowId"))
            {
                tmp.add("RowId",props.get(names[i]));
            }
            else if (StringUtil.equalsIgnoreCase(names[i],"rows@next"))
            {
                tmp.add("rows@next",props.get(names[i]));
            }

        }
    }

    private void writeRowCells(AttributeReader config,boolean isInsert) throws ConfigException
    {
        try
        {
            Node q = query.getNode();
            QualifiedName n = q.getTableName();
            TableInfo2 table = ConfigValidator.getTable(connection,n.getCatalog(),n.getSchema(),n.getTable());
            ColumnList cols = q.getColumns();
            boolean useI = ExcelProvider.capabilities.getBoolean(Capability.UseInternalName, false);
            boolean isHeaderPresent = connection.getBoolean("Header",true);
            int cnt = table.getColumnCount();
            int c = 0;
            boolean isKey = false;
            // The table's last column is treated as the key column.
            ColumnInfo keyColumn = table.getColumn(cnt-1);
            for (int i=0;i<cols.size();i++)
            {
                Column col = (Column)cols.get(i);
                String name = col.getName();
                // Defaults for a column with no match: VARCHAR type and the MISSING marker as
                // value.
                int type = java.sql.Types.VARCHAR;
                String value = DataMarkers.MISSING;
                boolean isMatched = false; //does the column have a matching header?
                // Matching is by name ignoring case; with the UseInternalName capability the name
                // sent becomes the internalcolumnname attribute, and a hidden column keeps the
                // VARCHAR type.
                for (int c1=0;c1<cnt;c1++)
                {
					ColumnInfo ci = table.getColumn(c1);
					if (!StringUtil.equalsIgnoreCase(name,ci.getName()))
					{
						continue;
					}
					isMatched = true;
					if (useI) name = ci.getAttribute("internalcolumnname");
					if (ci != null && !ci.isHidden())
					{
						type = ci.getType();
					}
					break;
				}
                // A default column keeps the MISSING marker.
                if (!col.isDefault())
                   value = col.getValue().asString((String)null);
                // The key column counts as supplied if either its name or its internal name
                // matches.
                if (StringUtil.equalsIgnoreCase(name,keyColumn.getName()) ||
                    StringUtil.equalsIgnoreCase(name,keyColumn.getAttribute("internalcolumnname"))) isKey = true;

                // On insert, a RowId column with a value is sent as RowId, not as a cell.
                if (isInsert && StringUtil.equalsIgnoreCase("RowId",name) && value != null)
                {
                    config.add("RowId",value);
                }
                else if (isMatched || (isInsert && !isHeaderPresent))
                {
                    config.add("cell#",name);
                    config.add("dataType#",type + "");
                    config.add("value#",value);
                }
            }

            // An insert that did not set the key column still gets a cell for it holding the
            // MISSING marker.
            if (isInsert && !isKey)
            {
                String name = keyColumn.getName();
                if (useI) name = keyColumn.getAttribute("internalcolumnname");
                int type = keyColumn.getType();
                config.add("cell#",name);
                config.add("dataType#",type + "");
                config.add("value#",DataMarkers.MISSING);

            }

            // A RowId in the statement's condition names the row to act on.
            Expression2 rid = ConfigValidator.findCondition(q.getCondition(),"RowId",false);
            if (rid != null)
            {
                String id = rid.getValue().asString((String)null);
                config.add("RowId",id);
            }
        }
        catch (Exception ex)
        {
            // Any failure while building the cells is wrapped in a single ConfigException.
            throw new ConfigException("ExcelException", "The retrieving columns operation failed.",ex);
        }

    }

    /**
     * Writes cell, column name and type for each statement column that matches a visible schema
     * column, for the multi-row path; with no schema nothing is written.
     */
    private void writeColumnsInfo(AttributeReader config,ArgumentList args) throws ConfigException
    {
        try
        {
            ColumnList cols = args.getNode().getColumns();
            ColumnInfo[] info = ConfigValidator.getTableSchema(connection,args.getNode().getSourceName());
            boolean useI = ExcelProvider.capabilities.getBoolean(Capability.UseInternalName, false);
            if (info == null) return;
            for (int i=0;i<cols.size();i++)
            {
                Column col = (Column)cols.get(i);
                for (int i2=0;i2<info.length;i2++)
                {
                    ColumnInfo ci = info[i2];
                    if (!StringUtil.equalsIgnoreCase(col.getName(),ci.getName()) || ci.isHidden())
                       continue;
                    String name = null;
                    // The internal name is used only when the capability is on and the attribute
                    // is not empty; otherwise the display name is sent.
                    if (useI) name = ci.getAttribute("internalcolumnname");
                    if (StringUtil.isEmpty(name))
                    {
                        name = ci.getName();
                    }
                    config.add("cell#",name);
                    config.add("columnname#",ci.getName());

                    int type = ci.getType();
                    config.add("dataType#",type + "");
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            throw new ConfigException("ExcelException", "The retrieving columns operation failed.",ex);
        }

    }

    /**
     * Stores each fetched row's values under its own attribute, "value" for the first row and
     * "value1", "value2" and so on after it, at the index of each column name, with null stored as
     * an empty string. For rows A=1,B=null and A=2,B=3, value holds "1","" and value1 holds
     * "2","3". Each row also adds its RowId and its attribute name.
     */
    private void writeRowValues(AttributeReader config,AttributeReader[] rows) throws ConfigException
    {
        if (rows == null) return;
        int cnt = config.count("columnname");
        for (int r=0;r<rows.length;r++)
        {
            String attr = "value" + (r==0? "" : r + "");
            for (int i=0;i<cnt;i++)
            {
                String name = config.get("columnname",i);
                String value = rows[r].get(name);
                if (value == null) value ="";
                config.set(attr,value,i);
            }
            config.add("RowId#",rows[r].get("RowId"));
            config.add("RowValueAttr#",attr);
        }
    }

    /**
     * Runs the operation on the row described by the request and writes
     * the affected row count and the RowId of the result.
     */
    private void dispatchOperation(Connection2 context,String operation,AttributeReader config) throws ConfigException
    {

        // Request RowId values are copied before the cells are written, so a RowId taken from the
        // condition is added after them.
        copyRowIdInputs(config);
        if (StringUtil.equalsIgnoreCase(operation,"UpdateRow"))
        {
            writeRowCells(config,false);
            context.execute(new ExcelRowUpdater(),config,this);
        }
        else if (StringUtil.equalsIgnoreCase(operation,"AppendRow"))
        {
            writeRowCells(config,true);
            // The useFastInsert connection setting selects the fast insert command over the cell
            // appender.
            if (connection.getBoolean("useFastInsert",false))
            {
               context.execute(new FastInsertTag(),config,this);
            }
            else
            {
               context.execute(new CellAppender(),config,this);
            }

        }
         else if (StringUtil.equalsIgnoreCase(operation,"DeleteRow"))
        {
            writeRowCells(config,false);
            config.add("count","1");
            context.execute(new DeleteRowsExecutor(),config,this);
        }
        else
        {
             throw JapaneseMessages.createError(
             "ExcecuteOperationException",
             "The operation [{0}] is not supported.",operation);
        }
        // At most one affected row is reported: "1" when any command sent a record, else "0"; the
        // RowId comes from the first record.
        context.setValue("@affectedrows",results.size() < 1 ? "0" : "1");
        context.flush();
        if (results.size() > 0)
        {
            AttributeReader tmp = (AttributeReader)results.get(0);
            context.setValue("RowId",tmp.get("RowId"));
            context.flush();
        }
    }

    /**
     * Runs the operation on every row returned by the query and stores
     * a LastResultInfo entry for each of them.
     */
    private void executeOnSheetRows(Connection2 context,String operation,AttributeReader config) throws ConfigException
    {
        // The subquery is rendered back to SQL and run on the connection's result store; no rows
        // means no command runs and nothing is stored.
        String sql = ConfigValidator.toSql(query.getNode());
        RowStore store = connection.getResultStore();
        AttributeReader[] rows = null;
        try
        {
                rows = store.query(sql);
        }
        catch (Exception e)
        {
          throw new ConfigException("ExecuteOperation", StringUtil.getMessage(e));
        }
        if (rows == null || rows.length == 0) return;

  

        if (StringUtil.equalsIgnoreCase(operation,"UpdateRow"))
        {
            writeColumnsInfo(config,query);
            writeRowValues(config,rows);
            context.execute(new ExcelRowUpdater(),config,this);
        }
        else if (StringUtil.equalsIgnoreCase(operation,"AppendRow"))
        {
            writeColumnsInfo(config,query);
            writeRowValues(config,rows);
            if (connection.getBoolean("useFastInsert",false))
            {
                // The multi-row fast insert also sets batchInsert to true.
                config.add("batchInsert","true");
               context.execute(new FastInsertTag(),config,this);
            }
            else
            {
              context.execute(new CellAppender(),config,this);
            }
        }
         else if (StringUtil.equalsIgnoreCase(operation,"DeleteRow"))
        {
             config.add("count","1");
             // Delete passes the RowId of every fetched row.
             for (int i=0;i<rows.length;i++)
                 config.add("RowId#",rows[i].get("RowId"));
              context.execute(new DeleteRowsExecutor(),config,this);
        }
        else
        {
             throw JapaneseMessages.createError(
             "ExcecuteOperationException",
             "The operation [{0}] is not supported.",operation);
        }

           try
           {
               // Clears the store's columns before the LastResultInfo rows are put.
               store.setColumns((ColumnInfo[])null);
           }
           catch (Exception e)
           {
              throw new ConfigException("", StringUtil.getMessage(e));
           }
           // Column positions of each LastResultInfo row: Success 0, ErrorStatusCode 1,
           // ErrorMessage 2, ErrorDescription 3, RowId 4, AffectedRows 5; rowData below is filled
           // in the same order.
           HashMap infos = new HashMap();
           int cnt = 0;

            infos.put("Success",cnt++);
            infos.put("ErrorStatusCode",cnt++);
            infos.put("ErrorMessage",cnt++);
            infos.put("ErrorDescription",cnt++);
            infos.put("RowId",cnt++);
            infos.put("AffectedRows",cnt++);


            Vector keys = new Vector();
            // Only the RowId values of the first record count as succeeded rows.
            if (results.size() > 0)
            {
                AttributeReader tmp = (AttributeReader)results.get(0);
                int rowIdCount = tmp.count("RowId");
                for (int i=0;i<rowIdCount;i++)
                {
                    keys.add(tmp.get("RowId",i));
                }

            }
            for (int r=0;r<rows.length;r++)
            {

                 AttributeReader row = rows[r];
                 AttributeReader newRow = ConfigCopier.create();
                 newRow.setRowMode(true);
                 Vector rowData = new Vector();
                 String key = row.get("RowId");
                 // AppendRow rows are always marked successful; for other operations a row
                 // succeeds when its RowId is among those keys, compared with equals, so rows 3
                 // and 5 against a returned 3 give "true" and "false".
                 if (StringUtil.equalsIgnoreCase(operation,"AppendRow"))
                 {
                     rowData.add("true");
                 }
                 else
                 {
                     rowData.add(keys.contains(key) + "");
                 }

                 // The three error fields stay empty and AffectedRows is always "1".
                 rowData.add("");
                 rowData.add("");
                 rowData.add("");
                 rowData.add(key);
                 rowData.add("1");
                 newRow.setColumnIndex(infos);
                 newRow.setRowValues(rowData);
                 try
                 {
                       store.put("LastResultInfo",newRow);
                 }
                 catch (Exception e)
                 {
                   throw new ConfigException("", StringUtil.getMessage(e));
                 }
              }
    }
}
