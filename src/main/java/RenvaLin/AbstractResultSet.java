package RenvaLin;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * The core of the driver's result sets: the columns of the result (columnInfos) with a converter
 * each, and the JDBC accessors (getString, getInt, getDate ... by index from 1 or by label) built on
 * the cursor and the typed values a subclass gives (getObjectOfType, 0-based). A subclass that is a
 * java.sql.ResultSet narrows the cursor methods' exceptions to SQLException.
 */
abstract class AbstractResultSet {
  /** The connection (capabilities and settings). */
  protected Capabilities context;
  /** The log of the connection, or null. */
  protected LogWriter logger;
  /** The columns of the result. */
  protected ColumnInfo[] columnInfos = new ColumnInfo[0];
  /** The converter of each column. */
  protected ColumnConverter[] converters = new ColumnConverter[0];
  /** Whether error messages leave values out (they may be confidential). */
  protected boolean hideValues;
  protected final Statement statement;
  private boolean wasNull;
  private boolean closed;

  protected AbstractResultSet(Capabilities context, Statement statement) {
    this.context = context;
    this.statement = statement;
    if (context instanceof ConnectionBase) {
      logger = ((ConnectionBase) context).getLogWriter();
      hideValues = ((ConnectionBase) context).getBoolean("HideValuesInErrors", false);
    }
  }

  /** Makes the converters of the columns once the columns are known. */
  protected void completeInitialization() throws Exception {
    converters = new ColumnConverter[columnInfos.length];
    for (int i = 0; i < columnInfos.length; i++) {
      converters[i] = new ColumnConverter(columnInfos[i]);
    }
  }

  /**
   * Whether a value that does not convert to the type asked for gives NULL (with a warning in the
   * log) rather than an error: when the connection's IgnoreConversionErrors is set.
   */
  protected boolean ignoresConversionErrors(int type) {
    return context != null && context.getBoolean("IgnoreConversionErrors", false);
  }

  // ---- what subclasses give

  /** The value of the column (0-based) of the current row as the column's type. */
  public abstract Object getObject(int inIndex) throws Exception;

  /** The value of the column (0-based) of the current row as the SQL type given (-99: the column's type). */
  public abstract Object getObjectOfType(int inIndex, int inType) throws Exception;

  /** The number of rows read so far. */
  public abstract int getRowTotal();

  public abstract boolean next() throws Exception;

  public abstract boolean previous() throws Exception;

  /** Moves to the row (0-based, -1 before the first). */
  public abstract boolean absolute(int row) throws Exception;

  public abstract int getRowCount() throws Exception;

  /** The current row (0-based, -1 before the first). */
  public abstract int getCurrentRow() throws Exception;

  public void close() throws Exception {
    closed = true;
  }

  public boolean isClosed() {
    return closed;
  }

  protected void checkOpen() throws SQLException {
    if (closed) {
      throw new SQLException("The result set is closed.", "HY010");
    }
  }

  static SQLException error(Exception e) {
    return ConnectionBase.toSQLException(e);
  }

  /** The value of the column (1-based) as the SQL type, with wasNull set. */
  protected Object value(int columnIndex, int type) throws SQLException {
    checkOpen();
    if (columnIndex < 1 || columnIndex > columnInfos.length) {
      throw new SQLException("Column index out of range: " + columnIndex, "07009");
    }
    try {
      Object v = getObjectOfType(columnIndex - 1, type);
      wasNull = v == null;
      return v;
    } catch (Exception e) {
      throw error(e);
    }
  }

  /** Records whether the value read last was NULL. */
  protected Object track(Object v) {
    wasNull = v == null;
    return v;
  }

  // ---- JDBC accessors

  public boolean wasNull() {
    return wasNull;
  }

  public int findColumn(String columnLabel) throws SQLException {
    checkOpen();
    for (int i = 0; i < columnInfos.length; i++) {
      if (columnInfos[i].getName().equalsIgnoreCase(columnLabel)) {
        return i + 1;
      }
    }
    throw new SQLException("The column " + columnLabel + " does not exist.", "42S22");
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    checkOpen();
    return new ResultSetBase(new DefaultOutcome(null, null, columnInfos)).getMetaData();
  }

  public String getString(int columnIndex) throws SQLException {
    return (String) value(columnIndex, Types.VARCHAR);
  }

  public String getString(String columnLabel) throws SQLException {
    return getString(findColumn(columnLabel));
  }

  public String getNString(int columnIndex) throws SQLException {
    return getString(columnIndex);
  }

  public String getNString(String columnLabel) throws SQLException {
    return getString(columnLabel);
  }

  private Number number(int columnIndex, int type) throws SQLException {
    return (Number) value(columnIndex, type);
  }

  public int getInt(int columnIndex) throws SQLException {
    Number n = number(columnIndex, Types.INTEGER);
    return n == null ? 0 : n.intValue();
  }

  public int getInt(String columnLabel) throws SQLException {
    return getInt(findColumn(columnLabel));
  }

  public long getLong(int columnIndex) throws SQLException {
    Number n = number(columnIndex, Types.BIGINT);
    return n == null ? 0 : n.longValue();
  }

  public long getLong(String columnLabel) throws SQLException {
    return getLong(findColumn(columnLabel));
  }

  public short getShort(int columnIndex) throws SQLException {
    Number n = number(columnIndex, Types.INTEGER);
    return n == null ? 0 : n.shortValue();
  }

  public short getShort(String columnLabel) throws SQLException {
    return getShort(findColumn(columnLabel));
  }

  public byte getByte(int columnIndex) throws SQLException {
    Number n = number(columnIndex, Types.INTEGER);
    return n == null ? 0 : n.byteValue();
  }

  public byte getByte(String columnLabel) throws SQLException {
    return getByte(findColumn(columnLabel));
  }

  public double getDouble(int columnIndex) throws SQLException {
    Number n = number(columnIndex, Types.DOUBLE);
    return n == null ? 0 : n.doubleValue();
  }

  public double getDouble(String columnLabel) throws SQLException {
    return getDouble(findColumn(columnLabel));
  }

  public float getFloat(int columnIndex) throws SQLException {
    Number n = number(columnIndex, Types.DOUBLE);
    return n == null ? 0 : n.floatValue();
  }

  public float getFloat(String columnLabel) throws SQLException {
    return getFloat(findColumn(columnLabel));
  }

  public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
    Number n = number(columnIndex, Types.DECIMAL);
    return n == null ? null : (n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString()));
  }

  public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
    return getBigDecimal(findColumn(columnLabel));
  }

  @Deprecated
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
    BigDecimal d = getBigDecimal(columnIndex);
    return d == null ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
  }

  @Deprecated
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
    return getBigDecimal(findColumn(columnLabel), scale);
  }

  public boolean getBoolean(int columnIndex) throws SQLException {
    Boolean b = (Boolean) value(columnIndex, Types.BOOLEAN);
    return b != null && b.booleanValue();
  }

  public boolean getBoolean(String columnLabel) throws SQLException {
    return getBoolean(findColumn(columnLabel));
  }

  public Date getDate(int columnIndex) throws SQLException {
    return (Date) value(columnIndex, Types.DATE);
  }

  public Date getDate(String columnLabel) throws SQLException {
    return getDate(findColumn(columnLabel));
  }

  public Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException {
    return getDate(columnIndex);
  }

  public Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException {
    return getDate(columnLabel);
  }

  public Time getTime(int columnIndex) throws SQLException {
    return (Time) value(columnIndex, Types.TIME);
  }

  public Time getTime(String columnLabel) throws SQLException {
    return getTime(findColumn(columnLabel));
  }

  public Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException {
    return getTime(columnIndex);
  }

  public Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException {
    return getTime(columnLabel);
  }

  public Timestamp getTimestamp(int columnIndex) throws SQLException {
    return (Timestamp) value(columnIndex, Types.TIMESTAMP);
  }

  public Timestamp getTimestamp(String columnLabel) throws SQLException {
    return getTimestamp(findColumn(columnLabel));
  }

  public Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException {
    return getTimestamp(columnIndex);
  }

  public Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException {
    return getTimestamp(columnLabel);
  }

  public Object getObject(String columnLabel) throws SQLException {
    int index = findColumn(columnLabel);
    try {
      return track(getObjectOfType(index - 1, -99));
    } catch (Exception e) {
      throw error(e);
    }
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    Object v;
    if (type == String.class) {
      v = getString(columnIndex);
    } else if (type == Integer.class) {
      v = value(columnIndex, Types.INTEGER);
    } else if (type == Long.class) {
      v = value(columnIndex, Types.BIGINT);
    } else if (type == Double.class) {
      v = value(columnIndex, Types.DOUBLE);
    } else if (type == BigDecimal.class) {
      v = getBigDecimal(columnIndex);
    } else if (type == Boolean.class) {
      v = value(columnIndex, Types.BOOLEAN);
    } else if (type == Date.class) {
      v = getDate(columnIndex);
    } else if (type == Time.class) {
      v = getTime(columnIndex);
    } else if (type == Timestamp.class) {
      v = getTimestamp(columnIndex);
    } else {
      try {
        v = track(getObjectOfType(columnIndex - 1, -99));
      } catch (Exception e) {
        throw error(e);
      }
    }
    if (v != null && !type.isInstance(v)) {
      throw new SQLException("The value of column " + columnIndex + " is not a " + type.getName() + ".", "22018");
    }
    return type.cast(v);
  }

  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    return getObject(findColumn(columnLabel), type);
  }

  public byte[] getBytes(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    return s == null ? null : s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  public byte[] getBytes(String columnLabel) throws SQLException {
    return getBytes(findColumn(columnLabel));
  }

  public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
    String s = getString(columnIndex);
    return s == null ? null : new java.io.StringReader(s);
  }

  public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
    return getCharacterStream(findColumn(columnLabel));
  }

  public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
    return getCharacterStream(columnIndex);
  }

  public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
    return getCharacterStream(columnLabel);
  }

  public java.io.InputStream getAsciiStream(int columnIndex) throws SQLException {
    byte[] b = getBytes(columnIndex);
    return b == null ? null : new java.io.ByteArrayInputStream(b);
  }

  public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
    return getAsciiStream(findColumn(columnLabel));
  }

  public java.io.InputStream getBinaryStream(int columnIndex) throws SQLException {
    return getAsciiStream(columnIndex);
  }

  public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
    return getAsciiStream(columnLabel);
  }

  @Deprecated
  public java.io.InputStream getUnicodeStream(int columnIndex) throws SQLException {
    return getAsciiStream(columnIndex);
  }

  @Deprecated
  public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
    return getAsciiStream(columnLabel);
  }

  public Statement getStatement() {
    return statement;
  }
}
