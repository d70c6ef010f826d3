package RenvaLin;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.HashSet;
import java.util.Set;

/**
 * The current row of a DatabaseMetaData result: its columns read by name, a column the driver
 * does not return read as null (getXxxOr: the default).
 */
public class MetadataRow {
  private final ResultSet rs;
  private final Set<String> names = new HashSet<String>();

  public MetadataRow(ResultSet rs) throws Exception {
    this.rs = rs;
    ResultSetMetaData md = rs.getMetaData();
    for (int i = 1; i <= md.getColumnCount(); i++) {
      names.add(md.getColumnLabel(i).toUpperCase());
    }
  }

  public boolean next() throws Exception {
    return rs.next();
  }

  public boolean has(String name) {
    return names.contains(name.toUpperCase());
  }

  public String getString(String name) throws Exception {
    return has(name) ? rs.getString(name) : null;
  }

  public String getStringOr(String name, String defaultValue) throws Exception {
    String v = getString(name);
    return v == null ? defaultValue : v;
  }

  public int getInt(String name) throws Exception {
    return getIntOr(name, 0);
  }

  public int getIntOr(String name, int defaultValue) throws Exception {
    if (!has(name)) {
      return defaultValue;
    }
    int v = rs.getInt(name);
    return rs.wasNull() ? defaultValue : v;
  }

  public short getShort(String name) throws Exception {
    return (short) getInt(name);
  }

  /** A BOOLEAN column, or a YES/NO or 1/0 text. */
  public boolean getBoolean(String name) throws Exception {
    if (!has(name)) {
      return false;
    }
    Object v = rs.getObject(name);
    if (v instanceof Boolean) {
      return (Boolean) v;
    }
    if (v instanceof Number) {
      return ((Number) v).intValue() != 0;
    }
    return v != null && (StringUtil.equalsIgnoreCase("YES", v.toString()) || StringUtil.toBoolean(v.toString(), false));
  }

  public void close() throws Exception {
    rs.close();
  }
}
