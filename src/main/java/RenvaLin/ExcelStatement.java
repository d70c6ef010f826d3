package RenvaLin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The java.sql.Statement of a connection: each statement is parsed (a syntax error is an
 * SQLSyntaxErrorException naming the problem) and run by the connection's SQL engine. A query
 * gives a QueryResultSet; INSERT, UPDATE, DELETE, CREATE, DROP and the other statements give an
 * update count.
 */
class ExcelStatement implements Statement {
  protected final ConnectionBase connection;
  private final int resultSetType;
  private final int resultSetConcurrency;
  private final List<String> batch = new ArrayList<String>();
  private ResultSet resultSet;
  private int updateCount = -1;
  private int maxRows;
  private int fetchSize;
  private int queryTimeout;
  private boolean closed;
  private boolean closeOnCompletion;

  ExcelStatement(ConnectionBase connection, int resultSetType, int resultSetConcurrency) throws SQLException {
    if (resultSetConcurrency != ResultSet.CONCUR_READ_ONLY) {
      throw new SQLFeatureNotSupportedException("Only read-only result sets are supported.");
    }
    this.connection = connection;
    this.resultSetType = resultSetType == ResultSet.TYPE_SCROLL_SENSITIVE ? ResultSet.TYPE_SCROLL_INSENSITIVE : resultSetType;
    this.resultSetConcurrency = resultSetConcurrency;
  }

  protected void checkOpen() throws SQLException {
    if (closed) {
      throw new SQLException("The statement is closed.", "HY010");
    }
    if (connection.isClosed()) {
      throw new SQLException("The connection is closed.", "08003");
    }
  }

  /** An error of the engine as the SQLException the caller gets; a syntax error is an SQLSyntaxErrorException. */
  static SQLException toSQLException(Exception e) {
    if (e instanceof ProviderException && "ParseError".equals(((ProviderException) e).getName())) {
      return new SQLSyntaxErrorException(StringUtil.getMessage(e), "42000", e);
    }
    return ConnectionBase.toSQLException(e);
  }

  /** The options the engine runs a statement of this statement with. */
  protected Options options() {
    Options options = new Options();
    options.setMaxRows(maxRows);
    options.setFetchSize(fetchSize);
    options.setScrollable(resultSetType != ResultSet.TYPE_FORWARD_ONLY);
    options.setTimeout(queryTimeout);
    return options;
  }

  /** Prepares the SQL on the engine (parses it). */
  protected Row prepare(String sql) throws SQLException {
    try {
      return connection.getEngine().prepare(new Selector(sql, Selector.QUERY, options(), null));
    } catch (Exception e) {
      throw toSQLException(e);
    }
  }

  /** Runs a prepared statement with the parameter values; the result set or update count becomes current. */
  protected boolean run(Row row, FieldSpec parameters) throws SQLException {
    checkOpen();
    closeCurrent();
    try {
      EvalRow rows = connection.getEngine().execute(row, parameters, fetchSize);
      updateCount = rows.getUpdateCount();
      if (updateCount >= 0) {
        rows.close();
        return false;
      }
      resultSet = new QueryResultSet(connection, rows, this, resultSetType);
      return true;
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw toSQLException(e);
    }
  }

  private void closeCurrent() throws SQLException {
    if (resultSet != null) {
      resultSet.close();
      resultSet = null;
    }
    updateCount = -1;
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    checkOpen();
    if (!run(prepare(sql), new FieldSpec())) {
      throw new SQLException("The statement did not return a result set.", "07000");
    }
    return resultSet;
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    checkOpen();
    if (run(prepare(sql), new FieldSpec())) {
      closeCurrent();
      throw new SQLException("The statement returned a result set; use executeQuery.", "07000");
    }
    return updateCount;
  }

  @Override
  public boolean execute(String sql) throws SQLException {
    checkOpen();
    return run(prepare(sql), new FieldSpec());
  }

  @Override
  public ResultSet getResultSet() {
    return resultSet;
  }

  @Override
  public int getUpdateCount() {
    return resultSet != null ? -1 : updateCount;
  }

  @Override
  public boolean getMoreResults() throws SQLException {
    closeCurrent();
    return false;
  }

  @Override
  public boolean getMoreResults(int current) throws SQLException {
    return getMoreResults();
  }

  @Override
  public void close() throws SQLException {
    if (!closed) {
      closeCurrent();
      closed = true;
    }
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public Connection getConnection() {
    return connection;
  }

  @Override
  public int getMaxRows() {
    return maxRows;
  }

  @Override
  public void setMaxRows(int max) throws SQLException {
    if (max < 0) {
      throw new SQLException("The maximum number of rows must not be negative.", "HY024");
    }
    maxRows = max;
  }

  @Override
  public long getLargeMaxRows() {
    return maxRows;
  }

  @Override
  public void setLargeMaxRows(long max) throws SQLException {
    setMaxRows((int) Math.min(Integer.MAX_VALUE, max));
  }

  @Override
  public int getFetchSize() {
    return fetchSize;
  }

  @Override
  public void setFetchSize(int rows) throws SQLException {
    if (rows < 0) {
      throw new SQLException("The fetch size must not be negative.", "HY024");
    }
    fetchSize = rows;
  }

  @Override
  public int getFetchDirection() {
    return ResultSet.FETCH_FORWARD;
  }

  @Override
  public void setFetchDirection(int direction) {
  }

  @Override
  public int getQueryTimeout() {
    return queryTimeout;
  }

  @Override
  public void setQueryTimeout(int seconds) throws SQLException {
    if (seconds < 0) {
      throw new SQLException("The timeout must not be negative.", "HY024");
    }
    queryTimeout = seconds;
  }

  @Override
  public int getMaxFieldSize() {
    return 0;
  }

  @Override
  public void setMaxFieldSize(int max) {
  }

  @Override
  public void setEscapeProcessing(boolean enable) {
  }

  @Override
  public void cancel() throws SQLException {
    throw new SQLFeatureNotSupportedException("Statements cannot be cancelled.");
  }

  @Override
  public SQLWarning getWarnings() {
    return null;
  }

  @Override
  public void clearWarnings() {
  }

  @Override
  public void setCursorName(String name) throws SQLException {
    throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
  }

  @Override
  public void addBatch(String sql) throws SQLException {
    checkOpen();
    batch.add(sql);
  }

  @Override
  public void clearBatch() {
    batch.clear();
  }

  /** Runs the statements added, each with executeUpdate. */
  @Override
  public int[] executeBatch() throws SQLException {
    checkOpen();
    int[] counts = new int[batch.size()];
    try {
      for (int i = 0; i < counts.length; i++) {
        counts[i] = executeUpdate(batch.get(i));
      }
    } finally {
      batch.clear();
    }
    return counts;
  }

  /** The RowId of the rows the last INSERT added (sys_identity). */
  @Override
  public ResultSet getGeneratedKeys() throws SQLException {
    ExcelStatement keys = new ExcelStatement(connection, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    return keys.executeQuery("SELECT Id AS RowId FROM sys_identity");
  }

  @Override
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    return executeUpdate(sql);
  }

  @Override
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    return executeUpdate(sql);
  }

  @Override
  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    return executeUpdate(sql);
  }

  @Override
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    return execute(sql);
  }

  @Override
  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    return execute(sql);
  }

  @Override
  public boolean execute(String sql, String[] columnNames) throws SQLException {
    return execute(sql);
  }

  @Override
  public int getResultSetConcurrency() {
    return resultSetConcurrency;
  }

  @Override
  public int getResultSetType() {
    return resultSetType;
  }

  @Override
  public int getResultSetHoldability() {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  @Override
  public void setPoolable(boolean poolable) {
  }

  @Override
  public boolean isPoolable() {
    return false;
  }

  @Override
  public void closeOnCompletion() {
    closeOnCompletion = true;
  }

  @Override
  public boolean isCloseOnCompletion() {
    return closeOnCompletion;
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return iface.cast(this);
    }
    throw new SQLException("Not a wrapper of " + iface.getName());
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) {
    return iface.isInstance(this);
  }
}
