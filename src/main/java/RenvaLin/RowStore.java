package RenvaLin;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The result store of a connection: runs the queries an operation needs on
 * the connection (the rows of an INSERT ... SELECT or of a sub-query), and
 * keeps the columns and rows of the last result (the LastResultInfo rows of a
 * batch of row operations).
 */
public class RowStore {
  /** The table of the last result: a row for each row a batch changed (Success, ErrorMessage, AffectedRows, RowId ...). */
  public static final String LAST_RESULT = "LastResultInfo";
  private static final String[] LAST_RESULT_COLUMNS = { "Success", "ErrorStatusCode", "ErrorMessage", "ErrorDescription",
      "AffectedRows", "RowId" };
  private final Connection connection;
  private final Vector<ColumnInfo> columns = new Vector<ColumnInfo>();
  private final Hashtable<String, Vector<AttributeReader>> tables = new Hashtable<String, Vector<AttributeReader>>();
  private final Hashtable<String, ColumnInfo[]> temporary = new Hashtable<String, ColumnInfo[]>();

  public RowStore(Connection connection) {
    this.connection = connection;
  }

  /** Runs the query on the connection; each row becomes an item of its column labels. */
  public AttributeReader[] query(String sql) throws SQLException {
    Vector<AttributeReader> rows = new Vector<AttributeReader>();
    Statement statement = connection.createStatement();
    try {
      ResultSet rs = statement.executeQuery(sql);
      ResultSetMetaData md = rs.getMetaData();
      int count = md.getColumnCount();
      while (rs.next()) {
        AttributeReader row = new AttributeReader();
        for (int i = 1; i <= count; i++) {
          row.set(md.getColumnLabel(i), rs.getString(i));
        }
        rows.add(row);
      }
      rs.close();
    } finally {
      statement.close();
    }
    return rows.toArray(new AttributeReader[0]);
  }

  /** Starts a new last result with the given columns (none when null); the rows kept so far are dropped. */
  public void setColumns(ColumnInfo[] cols) {
    columns.clear();
    tables.keySet().retainAll(temporary.keySet());
    if (cols != null) {
      for (ColumnInfo c : cols) {
        columns.add(c);
      }
    }
  }

  /** Adds a row to the named table of the last result. */
  public void put(String table, AttributeReader row) {
    String key = table.toLowerCase();
    Vector<AttributeReader> rows = tables.get(key);
    if (rows == null) {
      rows = new Vector<AttributeReader>();
      tables.put(key, rows);
    }
    rows.add(row);
  }

  // ---- temporary tables: a table named by a QualifiedName is kept as its temporary table (#name)

  private static String key(Object name) {
    String n = name instanceof QualifiedName ? SqlNameRules.getTemporaryName((QualifiedName) name).getTable() : String.valueOf(name);
    return n.toLowerCase();
  }

  /** Whether the table is kept: a temporary table made by create(), or the last result once it has columns or rows. */
  public boolean exists(Object name) {
    String key = key(name);
    return temporary.containsKey(key) || tables.containsKey(key) || (key.equals(key(LAST_RESULT)) && !columns.isEmpty());
  }

  /** Makes the temporary table with the given columns, empty. */
  public void create(Object name, ColumnInfo[] cols) {
    temporary.put(key(name), cols == null ? new ColumnInfo[0] : cols);
    tables.put(key(name), new Vector<AttributeReader>());
  }

  /** Removes the table and its rows. */
  public void drop(Object name) {
    temporary.remove(key(name));
    tables.remove(key(name));
  }

  /** Removes the rows of the table; it keeps its columns. */
  public void truncate(Object name) {
    Vector<AttributeReader> rows = tables.get(key(name));
    if (rows != null) {
      rows.clear();
    }
  }

  /** Starts an empty last result with the columns of LastResultInfo. */
  public void createLastResultTable() {
    ColumnInfo[] cols = new ColumnInfo[LAST_RESULT_COLUMNS.length];
    for (int i = 0; i < cols.length; i++) {
      cols[i] = new ColumnInfo(LAST_RESULT_COLUMNS[i], i == 4 ? java.sql.Types.INTEGER : java.sql.Types.VARCHAR);
    }
    setColumns(cols);
  }

  /** The columns of the last result. */
  public java.util.List<ColumnInfo> getLastResultColumns() {
    return columns;
  }

  private ColumnInfo[] columnsOf(Object name) {
    ColumnInfo[] cols = temporary.get(key(name));
    return cols != null ? cols : columns.toArray(new ColumnInfo[0]);
  }

  /** Adds a row of values, one for each column of the table in order. */
  public void insertRow(Object name, Vector<?> values) {
    ColumnInfo[] cols = columnsOf(name);
    AttributeReader row = new AttributeReader();
    for (int i = 0; i < cols.length && i < values.size(); i++) {
      Object v = values.get(i);
      if (v instanceof TypedValue) {
        v = ((TypedValue) v).getValue();
      }
      if (v != null) {
        row.set(cols[i].getName(), v instanceof java.util.Date ? new Converter().asString(v, null) : v.toString());
      }
    }
    put(key(name), row);
  }

  /** The rows of a table in the order added: a reader of its columns. */
  public TableReader2 openReader(Object name) {
    return new TableReader2(columnsOf(name), getRows(key(name)));
  }

  /** The store keeps its tables in memory: there is nothing to write. */
  public void flush() {
  }

  public Vector<ColumnInfo> getColumns() {
    return columns;
  }

  /** The rows of the named table of the last result, empty when there are none. */
  public Vector<AttributeReader> getRows(String table) {
    Vector<AttributeReader> rows = tables.get(table.toLowerCase());
    return rows == null ? new Vector<AttributeReader>() : rows;
  }
}
