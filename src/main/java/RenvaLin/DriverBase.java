package RenvaLin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Base of the drivers: the URL is "jdbc:" + the driver's sub-protocol + ":"
 * followed by Name=value; pairs (values may be quoted with ' or "), e.g.
 * jdbc:excel:URI=C:/book.xlsx;Header=true. The sub-protocol is the part of the
 * driver class name after "jdbc." (cdata.jdbc.excel.ExcelDriver: excel).
 */
public abstract class DriverBase implements Driver, DriverInstance {
  private String driverClassName;

  public abstract String getDriverName();

  protected abstract DriverInstance createInstance();

  public void setDriverClassName(String driverClassName) {
    this.driverClassName = driverClassName;
  }

  public String getDriverClassName() {
    return driverClassName;
  }

  /** Registers a new instance of this driver with the DriverManager. */
  protected void register() {
    try {
      DriverManager.registerDriver((Driver) createInstance());
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  public String getUrlPrefix() {
    String name = driverClassName != null ? driverClassName : getDriverName();
    String[] parts = name.split("\\.");
    for (int i = 0; i + 1 < parts.length; i++) {
      if (parts[i].equals("jdbc")) {
        return "jdbc:" + parts[i + 1] + ":";
      }
    }
    return "jdbc:" + parts[parts.length - 1].toLowerCase().replace("driver", "") + ":";
  }

  @Override
  public boolean acceptsURL(String url) {
    return url != null && url.regionMatches(true, 0, getUrlPrefix(), 0, getUrlPrefix().length());
  }

  /** The properties of the URL, then those of info (which win). */
  public Properties parseUrl(String url, Properties info) throws SQLException {
    Properties props = new Properties();
    String s = url.substring(getUrlPrefix().length());
    int i = 0;
    while (i < s.length()) {
      int eq = s.indexOf('=', i);
      if (eq < 0) {
        if (s.substring(i).trim().length() > 0) {
          throw new SQLException("Invalid connection string: expected Name=value near \"" + s.substring(i) + "\".");
        }
        break;
      }
      String name = s.substring(i, eq).trim();
      int j = eq + 1;
      while (j < s.length() && s.charAt(j) == ' ') {
        j++;
      }
      StringBuilder value = new StringBuilder();
      if (j < s.length() && (s.charAt(j) == '\'' || s.charAt(j) == '"')) {
        char quote = s.charAt(j++);
        while (j < s.length()) {
          char c = s.charAt(j++);
          if (c == quote) {
            if (j < s.length() && s.charAt(j) == quote) {
              value.append(quote);
              j++;
            } else {
              break;
            }
          } else {
            value.append(c);
          }
        }
        int semi = s.indexOf(';', j);
        j = semi < 0 ? s.length() : semi + 1;
      } else {
        int semi = s.indexOf(';', j);
        value.append(s, j, semi < 0 ? s.length() : semi);
        j = semi < 0 ? s.length() : semi + 1;
        value = new StringBuilder(value.toString().trim());
      }
      if (name.length() > 0) {
        props.setProperty(name, value.toString());
      }
      i = j;
    }
    if (info != null) {
      for (String name : info.stringPropertyNames()) {
        props.setProperty(name, info.getProperty(name));
      }
    }
    return props;
  }

  @Override
  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    ConnectionBase connection = new ConnectionBase(parseUrl(url, info));
    connection.open();
    return connection;
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    Properties props = acceptsURL(url) ? parseUrl(url, info) : info;
    return ConnectorRegistry.forName("jdbc").getPropertyInfo(props);
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException("The driver logs to the Logfile connection property.");
  }
}
