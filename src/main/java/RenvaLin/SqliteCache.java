package RenvaLin;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The metadata cache of a connection (CacheMetadata): the columns of the tables kept in an
 * SQLite database (CacheLocation/cache.db) in sys_tablecolumns, with sys_tables, sys_sps and
 * sys_spparams beside it, so that they are not read from the workbook again. CacheTableCleaner
 * (RSSBUS.EXCELADOOPS.CLEARCACHE) empties them.
 */
public class SqliteCache {
  private String path;
  private JdbcProvider connection;

  public SqliteCache(String path) {
    this.path = path;
  }

  /** Makes the folder of the database file (settings: unused, may be null). */
  public void init(Object settings, String path) {
    if (!StringUtil.isEmpty(path)) {
      this.path = path;
      File parent = new File(path).getAbsoluteFile().getParentFile();
      if (parent != null && !parent.exists()) {
        parent.mkdirs();
      }
    }
  }

  /** Takes the opened connection to the database and makes the tables it lacks. */
  public void init(JdbcProvider connection) throws Exception {
    this.connection = connection;
    connection.executeUpdate("CREATE TABLE IF NOT EXISTS sys_tables (CatalogName TEXT, SchemaName TEXT, TableName TEXT, TableType TEXT, Description TEXT)");
    connection.executeUpdate("CREATE TABLE IF NOT EXISTS sys_tablecolumns (TableName TEXT, ColumnName TEXT, Ordinal INT, DataType INT, "
        + "Length INT, IsKey INT, IsNullable INT, CatalogName TEXT, SchemaName TEXT, BaseTableName TEXT, BaseColumnName TEXT, "
        + "SubType INT, ColumnPrecision INT, Scale INT, Flags INT, Label TEXT, Description TEXT, Attributes TEXT, Position INT)");
    connection.executeUpdate("CREATE TABLE IF NOT EXISTS sys_sps (CatalogName TEXT, SchemaName TEXT, ProcedureName TEXT, Description TEXT)");
    connection.executeUpdate("CREATE TABLE IF NOT EXISTS sys_spparams (ProcedureName TEXT, ParameterName TEXT, DataType INT)");
  }

  public JdbcProvider getConnection() {
    return connection;
  }

  public String getPath() {
    return path;
  }

  /** The cached columns of the table, or null when none are cached. */
  public ColumnInfo[] getColumns(String table) throws Exception {
    PreparedStatement ps = connection.getConnection().prepareStatement(
        "SELECT ColumnName, Ordinal, DataType, Length, IsKey, IsNullable, CatalogName, SchemaName, BaseTableName, BaseColumnName, "
        + "SubType, ColumnPrecision, Scale, Flags, Label, Description, Attributes FROM sys_tablecolumns WHERE TableName = ? ORDER BY Position");
    try {
      ps.setString(1, table);
      ResultSet rs = ps.executeQuery();
      List<ColumnInfo> result = new ArrayList<ColumnInfo>();
      while (rs.next()) {
        int flags = rs.getInt(14);
        List<Object> attributes = null;
        if (rs.getString(17) != null) {
          attributes = new ArrayList<Object>();
          for (String line : rs.getString(17).split("\n")) {
            int tab = line.indexOf('\t');
            if (tab >= 0) {
              attributes.add(line.substring(0, tab));
              attributes.add(line.substring(tab + 1));
            }
          }
        }
        result.add(new ColumnInfo(rs.getInt(2), rs.getString(7), rs.getString(8), rs.getString(9), table, rs.getString(10),
            rs.getString(1), rs.getInt(3), rs.getInt(11), rs.getInt(4), rs.getInt(12), rs.getInt(13), rs.getInt(5) != 0,
            (flags & 1) != 0, (flags & 2) != 0, rs.getInt(6) != 0, (flags & 4) != 0, (flags & 8) != 0, (flags & 16) != 0,
            rs.getString(15), rs.getString(16), attributes));
      }
      rs.close();
      return result.isEmpty() ? null : result.toArray(new ColumnInfo[0]);
    } finally {
      ps.close();
    }
  }

  private static String attributesText(Object attributes) {
    StringBuilder sb = new StringBuilder();
    if (attributes instanceof List) {
      List<?> list = (List<?>) attributes;
      for (int i = 0; i + 1 < list.size(); i += 2) {
        sb.append(list.get(i)).append('\t').append(list.get(i + 1) == null ? "" : list.get(i + 1)).append('\n');
      }
    } else if (attributes instanceof AttributeReader) {
      AttributeReader r = (AttributeReader) attributes;
      for (String k : r.keys()) {
        sb.append(k).append('\t').append(r.get(k) == null ? "" : r.get(k)).append('\n');
      }
    } else {
      return null;
    }
    return sb.toString();
  }

  /** Keeps the columns of the table, in place of those kept before. */
  public void putColumns(String table, ColumnInfo[] columns) throws Exception {
    synchronized (connection.getLock()) {
      PreparedStatement delete = connection.getConnection().prepareStatement("DELETE FROM sys_tablecolumns WHERE TableName = ?");
      PreparedStatement insert = connection.getConnection().prepareStatement(
          "INSERT INTO sys_tablecolumns (TableName, ColumnName, Ordinal, DataType, Length, IsKey, IsNullable, CatalogName, SchemaName, "
          + "BaseTableName, BaseColumnName, SubType, ColumnPrecision, Scale, Flags, Label, Description, Attributes, Position) "
          + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
      try {
        delete.setString(1, table);
        delete.executeUpdate();
        for (int i = 0; i < columns.length; i++) {
          ColumnInfo c = columns[i];
          insert.setString(1, table);
          insert.setString(2, c.getName());
          insert.setInt(3, c.getIndex());
          insert.setInt(4, c.getType());
          insert.setInt(5, c.getLength());
          insert.setInt(6, c.isPrimaryKey() ? 1 : 0);
          insert.setInt(7, c.isNullable() ? 1 : 0);
          insert.setString(8, c.getCatalog());
          insert.setString(9, c.getSchema());
          insert.setString(10, c.getBaseTableName());
          insert.setString(11, c.getBaseColumnName());
          insert.setInt(12, c.getSubType());
          insert.setInt(13, c.getPrecision());
          insert.setInt(14, c.getScale());
          insert.setInt(15, (c.isAutoIncrement() ? 1 : 0) | (c.isCaseSensitive() ? 2 : 0) | (c.isReadOnly() ? 4 : 0)
              | (c.isHidden() ? 8 : 0) | (c.isCurrency() ? 16 : 0));
          insert.setString(16, c.getLabel());
          insert.setString(17, c.getDescription());
          insert.setString(18, attributesText(c.getAttributes()));
          insert.setInt(19, i);
          insert.executeUpdate();
        }
      } finally {
        delete.close();
        insert.close();
      }
    }
  }
}
