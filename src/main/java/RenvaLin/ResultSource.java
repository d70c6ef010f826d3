package RenvaLin;

/**
 * What the driver asks of a provider: metadata (catalogs, schemas, tables,
 * columns, keys, procedures), prepared queries and their rows, and the write
 * and transaction calls. Wrappers add behaviour (retries, caching, type
 * conversion) and hand the calls on.
 */
public interface ResultSource {
  boolean hasMore() throws Exception;

  void setAutoCommit(boolean autoCommit) throws Exception;

  void reset() throws Exception;

  void close() throws Exception;

  void seek(int offset) throws Exception;

  void setListener(Row listener) throws Exception;

  void cleanup() throws Exception;

  NameList[] getCatalogs() throws Exception;

  Schema[] getSchemas(String catalogName) throws Exception;

  TableInfo[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes) throws Exception;

  ColumnInfo[] getColumns(String catalogName, String schemaName, String tableName, String columnFilter) throws Exception;

  PrimaryKeyInfo[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception;

  IndexInfo[] getIndexInfo(String catalogName, String schemaName, String tableName, int metaDataType) throws Exception;

  ProcedureInfo[] getProcedures(String catalogName, String schemaName, String procName) throws Exception;

  PrivilegeInfo[] getPrivileges(String catalogName, String schemaName, String tableName) throws Exception;

  RowIdInfo[] getBestRowIdentifier(String catalogName, String schemaName, String tableName) throws Exception;

  Row prepare(Selector selector) throws Exception;

  Link getLink(Row row) throws Exception;

  EvalRow execute(Row parentRow, FieldSpec fields, int index) throws Exception;

  void startWrite() throws Exception;

  void finishWrite() throws Exception;

  void flushBuffer() throws Exception;

  void ensureAuthenticated(Object caller) throws Exception;

  ResultSource getDelegate() throws Exception;
}
