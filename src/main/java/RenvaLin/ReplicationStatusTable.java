package RenvaLin;

import java.sql.Types;

class ReplicationStatusTable extends QueryHandler {
  private static ColumnInfo[] columns = new ColumnInfo[] {
    new ColumnInfo(
      1, "", "", "", "",
      "TableName", null, Types.VARCHAR, 250, -1, -1, false,
      false, false, true, true, false, false,
      null, null, null
    ),
    new ColumnInfo(
      2, "", "", "", "",
      "LastModTime", null, Types.TIMESTAMP, 20, -1, -1, false,
      false, false, true, true, false, false,
      null, null, null
    ),
    new ColumnInfo(
      3, "", "", "", "",
      "LastRunTime", null, Types.TIMESTAMP, 20, -1, -1, false,
      false, false, true, true, false, false,
      null, null, null
    ),
    new ColumnInfo(
      4, "", "", "", "",
      "Status", null, Types.VARCHAR, 1, -1, -1, false,
      false, false, true, true, false, false,
      null, null, null
    ),
    new ColumnInfo(
      5, "", "", "", "",
      "Info", null, Types.VARCHAR, 4000, -1, -1, false,
      false, false, true, true, false, false,
      null, null, null
    )
  };
  
  private ConnectionBase source;
  private ResultSource connection;
  private QualifiedName tableRef;
  private QueryContext context;
  
  @Override
  public boolean isActive() {
    return ActiveRegistry.current() instanceof ReplicationStatusTable;
  }
  
  @Override
  public boolean acceptsColumns(ColumnInfo[] cols) {
    return sameParams(columns, cols);
  }
  
  @Override
  public QueryHandler withContext(ConnectionBase cnInfo, ResultSource connection, QualifiedName tableRef, QueryContext context) {
    ReplicationStatusTable table = new ReplicationStatusTable();
    
    table.source = cnInfo;
    table.connection = connection;
    table.tableRef = tableRef;
    table.context = context;
    
    return table;
  }
  
  @Override
  public void drop() throws Exception {
    ReplicationHelper.dropTable(connection, tableRef, false);
  }
  
  @Override
  public StatusRow query(SelectStatement s, String source, String target) throws Exception {
    String t = StringUtil.format(
      "SELECT {0} FROM {1} WHERE TableName = @p1",
      new String[] {paramNames(columns), tableRef.getQualifiedName()}
    );
    
    FieldSpec params = new FieldSpec();        
    params.add(new ParamValue("@p1", Types.VARCHAR, s.getSession().getUserName()));
    
    Object[] values = fetchSingleRow(connection, t, params);
    
    if (values != null) {
      StatusRow row = new StatusRow(columns, values);
      row.setOwner(this);
      row.setStatement(s);
      
      return row;
    }
    
    return null;
  }
  
  @Override
  public Object getField(String name, StatusRow row) throws Exception {
    if (name.equals("_id")) {
      String sourceName = SqlUtil.getSource(source);
      String targetName = SqlUtil.getDestination(source);
      
      return SqlUtil.buildId(SqlUtil.getReplicateId(row.getKey()), sourceName, targetName);
    }
    
    if (name.equals("ReplicateId")) {
      return SqlUtil.getReplicateId(row.getKey());
    }
    
    if (name.equals("Source")) {
      return SqlUtil.getSource(source);
    }

    if (name.equals("Destination")) {
      return SqlUtil.getDestination(source);
    }
    
    if (name.equals("Query")) {
      return getQueryString(row.getKey());
    }
    
    if (name.equals("LastModTime")) {
      return row.values[ 1 ];
    }

    if (name.equals("LastRunTime")) {
      return row.values[ 2 ];
    }

    if (name.equals("Status")) {
      return row.values[ 3 ];
    }

    if (name.equals("Info")) {
      return row.values[ 4 ];
    }

    if (name.equals("AffectedRows")) {
      return new Integer(parseAffectedRows((String) row.values[4]));
    }
    
    if (name.equals("Other")) {
      return null;
    }
    
    throw new Exception("Unknown status table field.");
  }

  private static int parseAffectedRows(String info) throws Exception {
    int ret = 0;
    
    if (info != null) {
      String key = "Records affected: ";
      int pos = info.indexOf(key);
      
      if (pos > -1) {
        ret = StringUtil.toInt(info.substring(pos + key.length()), 0);
      }
    }
    
    return ret;
  }
  
  private static String getQueryString(SelectStatement s) throws Exception {
    SelectStatement clone = (SelectStatement) s.clone();
    clone.setColumns(new ColumnList<SelectColumn>());
    
    return SqlUtil.toQueryString(SqlUtil.build(clone));
  }
}
