/*
 * Handles a five-column status table through a result-source connection. A prototype answers
 * isActive and acceptsParams, and forSettings creates an instance bound to connection settings, a
 * connection, a table reference and options. query fetches the status row of one target table.
 * getField answers named fields of that row from its stored values by position, or from the
 * connection settings and the row's key.
 */
package RenvaLin;

import java.sql.Types;

class ReplicationStatusTable extends QueryHandler {
  /**
   * The positions here are the indexes getField reads from a row's values: 1 LastModTime, 2
   * LastRunTime, 3 Status, 4 Info.
   */
  private static ColumnInfo[] columns = new ColumnInfo[] {
    new ColumnInfo(
      1, "", "", "", "",
      "TableName", "TableName", Types.VARCHAR, 0, 250, -1, -1, false,
      false, false, true, true, false, false,
      null, null, null
    ),
    new ColumnInfo(
      2, "", "", "", "",
      "LastModTime", "LastModTime", Types.TIMESTAMP, 0, 20, -1, -1, false,
      false, false, true, true, false, false,
      null, null, null
    ),
    new ColumnInfo(
      3, "", "", "", "",
      "LastRunTime", "LastRunTime", Types.TIMESTAMP, 0, 20, -1, -1, false,
      false, false, true, true, false, false,
      null, null, null
    ),
    new ColumnInfo(
      4, "", "", "", "",
      "Status", "Status", Types.VARCHAR, 0, 1, -1, -1, false,
      false, false, true, true, false, false,
      null, null, null
    ),
    new ColumnInfo(
      5, "", "", "", "",
      "Info", "Info", Types.VARCHAR, 0, 4000, -1, -1, false,
      false, false, true, true, false, false,
      null, null, null
    )
  };
  
  /** The columns of the status table (TableName, LastModTime, LastRunTime, Status, Info). */
  static ColumnInfo[] statusColumns() {
    return columns;
  }

  /** The status table this handler reads. */
  QualifiedName getTable() {
    return tableRef;
  }

  /**
   * These are set only by forSettings on a fresh instance; on an instance created directly they
   * stay null.
   */
  private ConnectionBase source;
  private ResultSource connection;
  private QualifiedName tableRef;
  private Options context;
  
  @Override
  public boolean isActive() {
    // True only while the registry's current object is a handler of this class.
    return ActiveRegistry.current() instanceof ReplicationStatusTable;
  }
  
  @Override
  public boolean acceptsParams(ColumnInfo[] cols) {
    return sameParams(columns, cols);
  }
  
  @Override
  public QueryHandler forSettings(ConnectionBase cnInfo, ResultSource connection, QualifiedName tableRef, Options context) {
    // Each call returns a new configured instance and leaves this one as it is.
    ReplicationStatusTable table = new ReplicationStatusTable();
    
    table.source = cnInfo;
    table.connection = connection;
    table.tableRef = tableRef;
    table.context = context;
    
    return table;
  }
  
  /** Status rows change with each run: they are read again each time. */
  @Override
  public boolean isCacheable() {
    return false;
  }

  /**
   * Runs a command of the status table (SQL of the engine: INSERT, DELETE of its rows) on its
   * database, which commits it as it runs (state: unused); the number of rows changed.
   */
  @Override
  public Object execute(String command, TransactionState state) throws Exception {
    Row cursor = connection.prepare(new Selector(ArgumentList.parse(command), 1));
    EvalRow rows = null;
    // Result and cursor are closed in finally, result first, whether or not execution throws; a
    // failed prepare throws before the try, with nothing to close.
    try {
      rows = connection.execute(cursor, new FieldSpec(), 0);
      return Integer.valueOf(rows.getUpdateCount());
    } finally {
      if (rows != null) {
        rows.close();
      }
      cursor.close();
    }
  }

  @Override
  public void drop() throws Exception {
    ReplicationHelper.dropTable(connection, tableRef, false);
  }
  
  @Override
  public StatusRow query(Formula s, String source, String target) throws Exception {
    // The table name is bound as @p1, not pasted into the SQL; it is target when given, otherwise
    // the table named by the Formula.
    String t = StringUtil.format(
      "SELECT {0} FROM {1} WHERE TableName = @p1",
      new String[] {paramNames(columns), NameResolver2.tableText(tableRef)}
    );
    
    FieldSpec params = new FieldSpec();        
    params.add(new QueryParameter("@p1", Types.VARCHAR, target != null ? target : s.getTableName().getTable()));
    
    Object[] values = fetchSingleRow(connection, t, params);
    
    // No matching row gives null; a row that is found is tied to this handler and to the Formula.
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
      // _id combines the key's replicate id with the source and destination taken from the
      // connection settings.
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

  /**
   * Reads the number after "Records affected: " in Info, so "Records affected: 12" gives 12; a
   * null Info or a missing marker gives 0.
   */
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
  
  private static String getQueryString(Formula s) throws Exception {
    // setColumns acts on the copy, so the row's key keeps its columns while the query text is
    // built with none.
    Formula clone = (Formula) s.clone();
    clone.setColumns(new ColumnList<Column>());
    
    return SqlUtil.toQueryString(SqlUtil.build(clone));
  }
}
