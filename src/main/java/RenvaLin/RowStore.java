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
  private final Connection connection;
  private final Vector<ColumnInfo> columns = new Vector<ColumnInfo>();
  private final Hashtable<String, Vector<AttributeReader>> tables = new Hashtable<String, Vector<AttributeReader>>();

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
    tables.clear();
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

  public Vector<ColumnInfo> getColumns() {
    return columns;
  }

  /** The rows of the named table of the last result, empty when there are none. */
  public Vector<AttributeReader> getRows(String table) {
    Vector<AttributeReader> rows = tables.get(table.toLowerCase());
    return rows == null ? new Vector<AttributeReader>() : rows;
  }
}
