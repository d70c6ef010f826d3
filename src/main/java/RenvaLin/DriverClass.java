package RenvaLin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/** A JDBC driver class loaded by name; connect() opens a connection with it. */
public class DriverClass {
  private final String className;
  private final Driver driver;

  private DriverClass(String className, Driver driver) {
    this.className = className;
    this.driver = driver;
  }

  /** Loads the driver class; a ProviderException names it when it is not on the class path. */
  public static DriverClass forName(String className) throws ProviderException {
    try {
      Class<?> c = Class.forName(className);
      return new DriverClass(className, (Driver) c.getDeclaredConstructor().newInstance());
    } catch (ClassNotFoundException e) {
      throw new ProviderException("DriverNotFound", "The JDBC driver " + className
          + " could not be found: add its jar to the class path.", e);
    } catch (Exception e) {
      throw new ProviderException("DriverNotFound", "The JDBC driver " + className + " could not be loaded: "
          + StringUtil.getMessage(e), e);
    }
  }

  public String getClassName() {
    return className;
  }

  public Connection connect(String url, Properties info) throws SQLException {
    Connection c = driver.connect(url, info);
    if (c == null) {
      throw new SQLException("The JDBC driver " + className + " does not accept the URL " + url + ".", "08001");
    }
    return c;
  }
}
