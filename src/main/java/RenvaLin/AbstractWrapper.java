package RenvaLin;

/**
 * Base of the result source layers: each holds the connection and the layer it
 * hands calls on to, and counts the retries a call has left.
 */
abstract class AbstractWrapper implements ResultSource {
  protected final ConnectionBase connection;
  protected final ResultSource next;
  private int retries;
  private int callType;

  protected AbstractWrapper(ConnectionBase connection) {
    this(connection, null);
  }

  protected AbstractWrapper(ConnectionBase connection, ResultSource next) {
    this.connection = connection;
    this.next = next;
  }

  /** Starts a call of the given kind: it may be retried once after the connection is refreshed. */
  protected void beginCall(int callType) {
    this.callType = callType;
    this.retries = 1;
  }

  protected void beginDefaultCall() {
    beginCall(CallTypes.CALL_DEFAULT);
  }

  protected int getCallType() {
    return callType;
  }

  protected int getRetryCount() {
    return retries;
  }

  /** Uses up a retry and drops what the layers keep, so that the call starts again from the source. */
  protected void refreshConnection() throws Exception {
    retries--;
    connection.reportProgress("retry", "Refreshing the connection before retrying the call.");
    reset();
  }

  protected String getProperty(String name) {
    return connection.get(name);
  }

  /**
   * Gets or refreshes the OAuth token first when InitiateOAuth asks for it (GETANDREFRESH: a new token,
   * or a refreshed one when the connection has a refresh token and no new code; REFRESH: only a refresh).
   * The tokens the sign-in gives become the connection's OAuthAccessToken and OAuthRefreshToken.
   */
  protected void ensureOAuth() throws Exception {
    String initiate = connection.get("InitiateOAuth");
    if (!StringUtil.isEmpty(initiate) && !"OFF".equalsIgnoreCase(initiate)) {
      AttributeReader input = new AttributeReader();
      boolean refresh = !StringUtil.isEmpty(connection.get("OAuthRefreshToken")) && StringUtil.isEmpty(connection.get("OAuthVerifier"));
      if (refresh) {
        input.set("operation", "RefreshOAuthAccessToken");
        input.set("GrantType", "REFRESH");
        input.set("grant_type", "REFRESH");
      } else if ("REFRESH".equalsIgnoreCase(initiate)) {
        return;
      } else {
        input.set("operation", "GetOAuthAccessToken");
      }
      for (AttributeReader record : connection.runOperation("RSSBUS.UTILADOOPS.CLOUDOAUTH", input, null)) {
        for (String name : new String[] { "OAuthAccessToken", "OAuthRefreshToken" }) {
          if (!StringUtil.isEmpty(record.get(name))) {
            connection.set(name, record.get(name));
          }
        }
      }
    }
  }

  public boolean hasMore() throws Exception {
    return next != null && next.hasMore();
  }

  public void setAutoCommit(boolean autoCommit) throws Exception {
    if (next != null) next.setAutoCommit(autoCommit);
  }

  public void reset() throws Exception {
    if (next != null) next.reset();
  }

  public void close() throws Exception {
    if (next != null) next.close();
  }

  public void seek(int offset) throws Exception {
    if (next != null) next.seek(offset);
  }

  public void setListener(Row listener) throws Exception {
    if (next != null) next.setListener(listener);
  }

  public void cleanup() throws Exception {
    if (next != null) next.cleanup();
  }

  public NameList[] getCatalogs() throws Exception {
    return next != null ? next.getCatalogs() : new NameList[0];
  }

  public Schema[] getSchemas(String catalogName) throws Exception {
    return next != null ? next.getSchemas(catalogName) : new Schema[0];
  }

  public TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes)
      throws Exception {
    return next != null ? next.getTables(catalogName, schemaName, tableName, tableTypes) : new TableInfo[0];
  }

  public ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnFilter)
      throws Exception {
    return next != null ? next.getColumns(catalogName, schemaName, tableName, columnFilter) : new ColumnInfo[0];
  }

  public PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
    return next != null ? next.getPrimaryKeys(catalogName, schemaName, tableName) : new PrimaryKeyInfo[0];
  }

  public IndexInfo[] getIndexInfo(String catalogName, String schemaName, String tableName, int metaDataType)
      throws Exception {
    return next != null ? next.getIndexInfo(catalogName, schemaName, tableName, metaDataType) : new IndexInfo[0];
  }

  public ProcedureInfo[] getProcedures(String catalogName, String schemaName, String procName) throws Exception {
    return next != null ? next.getProcedures(catalogName, schemaName, procName) : new ProcedureInfo[0];
  }

  public PrivilegeInfo[] getPrivileges(String catalogName, String schemaName, String tableName) throws Exception {
    return next != null ? next.getPrivileges(catalogName, schemaName, tableName) : new PrivilegeInfo[0];
  }

  public RowIdInfo[] getBestRowIdentifier(String catalogName, String schemaName, String tableName)
      throws Exception {
    return next != null ? next.getBestRowIdentifier(catalogName, schemaName, tableName) : new RowIdInfo[0];
  }

  public Row prepare(Selector selector) throws Exception {
    return next != null ? next.prepare(selector) : null;
  }

  public Link getLink(Row row) throws Exception {
    return next != null ? next.getLink(row) : null;
  }

  public EvalRow execute(Row parentRow, FieldSpec fields, int index) throws Exception {
    return next != null ? next.execute(parentRow, fields, index) : null;
  }

  public void startWrite() throws Exception {
    if (next != null) next.startWrite();
  }

  public void finishWrite() throws Exception {
    if (next != null) next.finishWrite();
  }

  public void flushBuffer() throws Exception {
    if (next != null) next.flushBuffer();
  }

  public void ensureAuthenticated(Object caller) throws Exception {
    if (next != null) next.ensureAuthenticated(caller);
  }

  public ResultSource getDelegate() throws Exception {
    return next;
  }
}
