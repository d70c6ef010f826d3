package RenvaLin;

import java.sql.Driver;
import java.sql.DriverManager;
import java.util.HashMap;

/**
 * A database whose driver the pool does not know: ANSI SQL; the driver is the class the
 * settings name, or the one java.sql.DriverManager finds for the URL.
 */
class GenericJdbcDialect extends JdbcProvider {
  public GenericJdbcDialect(DriverSettings settings) {
    super(settings, new SqlDialect("JDBC", settings.getProviderName(), "\"%s\""));
  }

  @Override
  protected DriverClass loadDriver(String nodeId, String nodeType, HashMap<String, String> props) throws Exception {
    if (!StringUtil.isEmpty(nodeType) && nodeType.contains(".") && !nodeType.regionMatches(true, 0, "jdbc:", 0, 5)) {
      return DriverClass.forName(nodeType);
    }
    String url = settings.getConnectionString();
    Driver driver = DriverManager.getDriver(url);
    return DriverClass.forName(driver.getClass().getName());
  }
}
