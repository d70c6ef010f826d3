/*
 * Runs a select over Excel sheets. execute first fills the shared props with RowId, an empty query
 * and the schema-derived column lists, then runs the reader's query either once or, when
 * AggregateFiles is true, once per "file" entry. Between per-file runs, onRecord keeps any
 * AggregateFilesToken returned in a record, and execute passes it into the next run.
 * findSchemaProperties runs before any query and rejects unsupported function columns.
 */
package RenvaLin;

public class ExcelSelectCommand extends ExcelSourceOperation implements RequestHandler, LicenseTask
{ 
  
  /**
   * Token carried from one aggregated file run to the next; it starts empty, so the first file
   * gets "".
   */
  private String aggregateToken = "";

  @Override
  public void execute(Connection2 conn) throws ProviderException
  {  
    initialize(conn);
    copyRowId(props);
    props.set("query", "");
    
    ExcelReader reader = sheetReader.create();
    findSchemaProperties(props);
    // AggregateFiles defaults to false when absent, so a single query is the default path.
    if(StringUtil.toBoolean(props.get("AggregateFiles"), false) == false)
    {
      conn.execute(reader.createQuery(), props, this);
      return;
    }

    int filesCount= props.count("file");
    for(int i = 0; i < filesCount; i ++)
    {
      // The index is passed as text, e.g. "0", "1", "2" for three file entries.
      props.set("CurrentFileIndex", i + ""); 
      props.set("AggregateFilesToken", aggregateToken);
      try
      {
        conn.execute(reader.createQuery(), props, this);
        conn.complete("");
      }
      catch(Exception e)
      {
        if(logger != null)
        {
          logger.log(2, "Select ", StringUtil.format("Warning info: the Sheet [{0}] on the file [{1}] was not found or different with the metadata file [{2}]", new String[] {props.get("sheet"), props.get("file", i), props.get("MetadataFile")}));
        }        
      }
    }
  }

  @Override
  public String getName()
  {
    return ""; 
  }
  
  @Override
  public void onRecord(AttributeReader props) throws ProviderException {   
    String s = props.get("AggregateFilesToken");
    // A record carrying a token updates it for the next file; any other record flushes the
    // context.
    if(StringUtil.isEmpty(s) == false)
    {
      aggregateToken = s;
    }
    else
    {
      context.flush();
    }
  } 

  private void copyRowId(AttributeReader props) throws ProviderException
  {
    AttributeReader configProps = context.getProperties();
    String[] configKeys = configProps.keys();
    for(int idx = 0; idx < configKeys.length; idx ++)
    {
      // Keys are matched ignoring case; if several match, the last one's value is kept.
      if(StringUtil.equalsIgnoreCase(configKeys[idx], "RowId"))
      {
        props.set("RowId", configProps.get(configKeys[idx]));
      }
    }
  }  

  private void findSchemaProperties(AttributeReader returnProps) throws ProviderException
  {
    String table = context.getProperty("Table");
    // Falls back to TableName when Table is empty; with neither, no schema properties are set.
    if(StringUtil.isEmpty(table))
    {
      table = context.getProperty("TableName");
    }
    
    if(StringUtil.isEmpty(table) == false)
    {
      StringBuilder sb_RTFColumn = new StringBuilder();
      StringBuilder sb_RTFMapperColumn = new StringBuilder();
      StringBuilder sb_DownloadedColumns = new StringBuilder();
      StringBuilder sb_DownloadedColumnsDataType = new StringBuilder();
      
      ColumnList columns = query.getStatement().getColumns();
      ColumnInfo[] schema = ConfigValidator.getTableSchema(connection, table);
      
      int infolen = schema.length;
      for(int i = 0; i < infolen; i ++)
      {
        // RowId is left out of both lists, which stay aligned by position, e.g. "A;B" with their
        // two type names.
        if(StringUtil.equalsIgnoreCase("RowId", schema[i].getAttribute("internalcolumnname")) == false)
        {
          if(sb_DownloadedColumns.length() != 0)
          {
            sb_DownloadedColumns.append(";");
            sb_DownloadedColumnsDataType.append(";");
          }
          sb_DownloadedColumns.append(schema[i].getAttribute("internalcolumnname"));
          sb_DownloadedColumnsDataType.append(TypeResolver.toTypeName(schema[i].getType()));
        }
      }
  
      returnProps.set("internalcolumns", sb_DownloadedColumns.toString());    
      returnProps.set("columntypes", sb_DownloadedColumnsDataType.toString());

      int numberColumns = columns.size();
      for(int i = 0; i < numberColumns; i ++)
      {
        Column column = (Column)columns.get(i);
        // Plain columns pass through; any function call other than RTF with one column argument
        // found by exact name in the schema reaches the throw.
        if(column instanceof FunctionCall)
        {
          FunctionCall qc = (FunctionCall)column;
          if(StringUtil.equalsIgnoreCase(column.getName(), "RTF") == true)
          {
            String item = null;
            ColumnList list = qc.getArguments();
            if(list.size() == 1 && list.get(0) instanceof ColumnDef)
            {
              item = ((ColumnDef)list.get(0)).getName();
              
              String tempName = null;
              for(int j = 0; j < schema.length; j ++)
              {
                if(schema[j].getName().equals(item) == true)
                {
                  tempName = schema[j].getAttribute("internalcolumnname");
                  break;
                }
              }
              if(StringUtil.isEmpty(item) == false && StringUtil.isEmpty(tempName) == false)
              {
                sb_RTFColumn.append(tempName).append(";");
                sb_RTFMapperColumn.append(qc.getAlias()).append(";");
                continue;
              }
            }
          }
          throw new ProviderException("ExcelException",  "The \'" + qc.getName() + "\' is not supported.");          
        }
      }
      
      // RTF keys are set only when at least one RTF column was found; each list ends in ";".
      if(sb_RTFColumn.length() > 0)
      {
        returnProps.set("RTFColumns",  sb_RTFColumn.toString());
        returnProps.set("RTFMappingColumns",  sb_RTFMapperColumn.toString());
      }
    }
  }  
}
