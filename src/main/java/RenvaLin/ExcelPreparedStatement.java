package RenvaLin;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The java.sql.PreparedStatement of a connection: the statement is parsed once (a syntax error is
 * thrown by prepareStatement), its ? parameters take the values set (by position, 1 for the first)
 * each time it runs.
 */
class ExcelPreparedStatement extends ExcelStatement implements PreparedStatement {
  private final String sql;
  private final Row prepared;
  private final int parameterCount;
  private Object[] values;
  private boolean[] set;
  private final List<Object[]> batch = new ArrayList<Object[]>();

  ExcelPreparedStatement(ConnectionBase connection, String sql, int resultSetType, int resultSetConcurrency)
      throws SQLException {
    super(connection, resultSetType, resultSetConcurrency);
    this.sql = sql;
    this.prepared = prepare(sql);
    int count = 0;
    for (FormulaValue2 p : prepared.getStatement().getParameters()) {
      count = Math.max(count, p.getIndex());
    }
    this.parameterCount = count;
    clearParameters();
  }

  private FieldSpec parameters() throws SQLException {
    FieldSpec spec = new FieldSpec(parameterCount);
    for (int i = 0; i < parameterCount; i++) {
      if (!set[i]) {
        throw new SQLException("No value was set for parameter " + (i + 1) + ".", "07002");
      }
      spec.add(values[i]);
    }
    return spec;
  }

  private void put(int parameterIndex, Object value) throws SQLException {
    checkOpen();
    if (parameterIndex < 1 || parameterIndex > parameterCount) {
      throw new SQLException("Parameter index out of range: " + parameterIndex + " (the statement has "
          + parameterCount + ").", "07009");
    }
    values[parameterIndex - 1] = value;
    set[parameterIndex - 1] = true;
  }

  @Override
  public void clearParameters() {
    values = new Object[parameterCount];
    set = new boolean[parameterCount];
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    if (!run(prepared, parameters())) {
      throw new SQLException("The statement did not return a result set.", "07000");
    }
    return getResultSet();
  }

  @Override
  public int executeUpdate() throws SQLException {
    if (run(prepared, parameters())) {
      throw new SQLException("The statement returned a result set; use executeQuery.", "07000");
    }
    return getUpdateCount();
  }

  @Override
  public boolean execute() throws SQLException {
    return run(prepared, parameters());
  }

  @Override
  public void addBatch() throws SQLException {
    parameters();
    batch.add(values.clone());
  }

  @Override
  public void clearBatch() {
    batch.clear();
    super.clearBatch();
  }

  /** Runs the statement once for each set of parameter values added. */
  @Override
  public int[] executeBatch() throws SQLException {
    int[] counts = new int[batch.size()];
    try {
      for (int i = 0; i < counts.length; i++) {
        values = batch.get(i);
        java.util.Arrays.fill(set, true);
        counts[i] = executeUpdate();
      }
    } finally {
      batch.clear();
      clearParameters();
    }
    return counts;
  }

  /** The columns of the result, known once the statement has run (else null). */
  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    ResultSet rs = getResultSet();
    return rs == null ? null : rs.getMetaData();
  }

  @Override
  public ParameterMetaData getParameterMetaData() {
    return new ParameterMetaData() {
      public int getParameterCount() {
        return parameterCount;
      }

      public int isNullable(int param) {
        return parameterNullable;
      }

      public boolean isSigned(int param) {
        return true;
      }

      public int getPrecision(int param) {
        return 0;
      }

      public int getScale(int param) {
        return 0;
      }

      public int getParameterType(int param) {
        return set[param - 1] && values[param - 1] != null ? ScalarExpression.typeOfValue(values[param - 1]).type : Types.VARCHAR;
      }

      public String getParameterTypeName(int param) {
        return TypeResolver.toTypeName(getParameterType(param));
      }

      public String getParameterClassName(int param) {
        return TypeResolver.getClassName(getParameterType(param));
      }

      public int getParameterMode(int param) {
        return parameterModeIn;
      }

      public <T> T unwrap(Class<T> iface) throws SQLException {
        throw new SQLException("Not a wrapper of " + iface.getName());
      }

      public boolean isWrapperFor(Class<?> iface) {
        return false;
      }
    };
  }

  @Override
  public String toString() {
    return sql;
  }

  // ---- the values

  @Override
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    put(parameterIndex, null);
  }

  @Override
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    put(parameterIndex, null);
  }

  @Override
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    put(parameterIndex, Boolean.valueOf(x));
  }

  @Override
  public void setByte(int parameterIndex, byte x) throws SQLException {
    put(parameterIndex, Integer.valueOf(x));
  }

  @Override
  public void setShort(int parameterIndex, short x) throws SQLException {
    put(parameterIndex, Integer.valueOf(x));
  }

  @Override
  public void setInt(int parameterIndex, int x) throws SQLException {
    put(parameterIndex, Integer.valueOf(x));
  }

  @Override
  public void setLong(int parameterIndex, long x) throws SQLException {
    put(parameterIndex, Long.valueOf(x));
  }

  @Override
  public void setFloat(int parameterIndex, float x) throws SQLException {
    put(parameterIndex, Double.valueOf(x));
  }

  @Override
  public void setDouble(int parameterIndex, double x) throws SQLException {
    put(parameterIndex, Double.valueOf(x));
  }

  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    put(parameterIndex, x);
  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException {
    put(parameterIndex, x);
  }

  @Override
  public void setNString(int parameterIndex, String x) throws SQLException {
    put(parameterIndex, x);
  }

  @Override
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    put(parameterIndex, x);
  }

  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException {
    put(parameterIndex, x);
  }

  @Override
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    put(parameterIndex, x);
  }

  @Override
  public void setTime(int parameterIndex, Time x) throws SQLException {
    put(parameterIndex, x);
  }

  @Override
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    put(parameterIndex, x);
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    put(parameterIndex, x);
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    put(parameterIndex, x);
  }

  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException {
    if (x instanceof java.util.Date && !(x instanceof Date || x instanceof Time || x instanceof Timestamp)) {
      x = new Timestamp(((java.util.Date) x).getTime());
    }
    put(parameterIndex, x);
  }

  /** The value as the SQL type given. */
  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    put(parameterIndex, x == null ? null : new QueryParameter("", targetSqlType, x));
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
    setObject(parameterIndex, x, targetSqlType);
  }

  private static String read(Reader reader) throws SQLException {
    if (reader == null) {
      return null;
    }
    try {
      StringBuilder sb = new StringBuilder();
      char[] buf = new char[4096];
      int n;
      while ((n = reader.read(buf)) > 0) {
        sb.append(buf, 0, n);
      }
      return sb.toString();
    } catch (java.io.IOException e) {
      throw new SQLException("The parameter value could not be read: " + e.getMessage(), "HY000", e);
    }
  }

  private static byte[] read(InputStream in) throws SQLException {
    if (in == null) {
      return null;
    }
    try {
      return in.readAllBytes();
    } catch (java.io.IOException e) {
      throw new SQLException("The parameter value could not be read: " + e.getMessage(), "HY000", e);
    }
  }

  private static String ascii(InputStream in) throws SQLException {
    byte[] b = read(in);
    return b == null ? null : new String(b, java.nio.charset.StandardCharsets.US_ASCII);
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader x, int length) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setClob(int parameterIndex, Reader x) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setNClob(int parameterIndex, Reader x) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    put(parameterIndex, ascii(x));
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    put(parameterIndex, ascii(x));
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    put(parameterIndex, ascii(x));
  }

  @Override
  @Deprecated
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    byte[] b = read(x);
    put(parameterIndex, b == null ? null : new String(b, java.nio.charset.StandardCharsets.UTF_16BE));
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setBlob(int parameterIndex, InputStream x) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
    put(parameterIndex, read(x));
  }

  @Override
  public void setBlob(int parameterIndex, java.sql.Blob x) throws SQLException {
    put(parameterIndex, x == null ? null : x.getBytes(1, (int) x.length()));
  }

  @Override
  public void setClob(int parameterIndex, java.sql.Clob x) throws SQLException {
    put(parameterIndex, x == null ? null : x.getSubString(1, (int) x.length()));
  }

  @Override
  public void setNClob(int parameterIndex, java.sql.NClob x) throws SQLException {
    put(parameterIndex, x == null ? null : x.getSubString(1, (int) x.length()));
  }

  @Override
  public void setURL(int parameterIndex, java.net.URL x) throws SQLException {
    put(parameterIndex, x == null ? null : x.toString());
  }

  @Override
  public void setArray(int parameterIndex, java.sql.Array x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Array parameters are not supported.");
  }

  @Override
  public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException {
    throw new SQLFeatureNotSupportedException("Ref parameters are not supported.");
  }

  @Override
  public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
    throw new SQLFeatureNotSupportedException("RowId parameters are not supported.");
  }

  @Override
  public void setSQLXML(int parameterIndex, java.sql.SQLXML x) throws SQLException {
    throw new SQLFeatureNotSupportedException("SQLXML parameters are not supported.");
  }
}
