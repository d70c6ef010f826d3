/*
 * Caches one opened JdbcProvider per distinct pair of URL and properties, and picks the dialect
 * class for each new provider from the URL. getConnection hashes the URL and the sorted properties
 * into a key. Under a lock on the cache it either returns the cached provider or creates, opens
 * and stores a new one. closeAll closes and forgets every provider. Both methods that touch the
 * cache lock the same table.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ConnectionPool {

    protected ConnectionBase context;
    /**
     * Keys are hashes from buildKey; values are providers already opened by getConnection.
     */
    private Hashtable<String, JdbcProvider> connections = new Hashtable<>();

    public ConnectionPool(ConnectionBase context) {
        this.context = context;
    }

    public JdbcProvider getConnection(String url, Hashtable properties) throws Exception {
        JdbcProvider conn;
        String key = buildKey(url, properties);
        // Opening happens inside the lock, so concurrent callers wait for it and one key is never
        // opened twice. If open throws, nothing is stored and the next call tries again.
        synchronized (this.connections) {
            if (this.connections.containsKey(key)) {
                conn = this.connections.get(key);
            } else {
                conn = createConnection(url, properties);
                conn.open();
                this.connections.put(key, conn);
            }
        }
        return conn;
    }

    /**
     * Returns an unopened provider. The branches are tried in order and the first whose test
     * accepts the URL wins. A new specific dialect must therefore be tested before the
     * package-prefix test and before the final GenericJdbcDialect, which takes any URL nothing
     * else matched.
     */
    public JdbcProvider createConnection(String url, Hashtable properties) {
        JdbcProvider connection;
        DriverSettings connectionInfo = new DriverSettings(properties, this.context);
        if (SqlServerDialect.supports(url)) {
            connection = new SqlServerDialect(connectionInfo);
        } else if (OracleDialect3.supports(url)) {
            // Adds storesuppercaseidentifiers=true to the caller's own table when the key is
            // absent, and rebuilds the settings so the dialect sees it; a value the caller already
            // set is kept.
            if (!properties.containsKey("storesuppercaseidentifiers")) {
                properties.put("storesuppercaseidentifiers", "true");
                connectionInfo = new DriverSettings(properties, this.context);
            }
            connection = new OracleDialect3(connectionInfo, url);
        } else if (SqliteProvider.isSqliteDriver(url)) {
            connection = new SqliteProvider(connectionInfo);
        } else if (MySqlDialect.supports(url)) {
            connection = new MySqlDialect(connectionInfo);
        } else if (PostgreSqlDialect.supports(url)) {
            connection = new PostgreSqlDialect(connectionInfo);
        } else if (Db2Dialect.supports(url)) {
            connection = new Db2Dialect(connectionInfo);
        } else if (AzureSynapseDialect.supports(url)) {
            connection = new AzureSynapseDialect(connectionInfo);
        } else if (MariaDbDialect.supports(url)) {
            connection = new MariaDbDialect(connectionInfo);
        } else if (VerticaDialect.supports(url)) {
            connection = new VerticaDialect(connectionInfo);
        } else if (MariaDbDialect.supportsVariant(url)) {
            connection = new MariaDbDialect(connectionInfo, true);
        } else if (AlloyDbDialect.supports(url)) {
            connection = new AlloyDbDialect(connectionInfo);
        } else if (SingleStoreDialect2.supports(url)) {
            connection = new SingleStoreDialect2(connectionInfo);
        } else if (SqlAnywhereDialect.supports(url)) {
            connection = new SqlAnywhereDialect(connectionInfo);
        } else if (StringUtil.equalsIgnoreCase(url, "cdata.jdbc.snowflake.SnowflakeDriver")) {
            connection = new SnowflakeDialect(connectionInfo);
        } else if (DerbyDialect.supports(url)) {
            connection = new DerbyDialect(connectionInfo);
        } else if (BigQueryDialect.supports(url)) {
            connection = new BigQueryDialect(connectionInfo);
        } else if (KafkaDialect.supports(url)) {
            connection = new KafkaDialect(connectionInfo);
        } else if (RedshiftDialect.supports(url)) {
            connection = new RedshiftDialect(connectionInfo);
        } else if (As400Dialect.supports(url)) {
            connection = new As400Dialect(connectionInfo);
        } else if (AccessDialect.supports(url)) {
            connection = new AccessDialect(connectionInfo);
        } else if (FirebirdDialect.supports(url)) {
            connection = new FirebirdDialect(connectionInfo);
        } else if (TeradataDialect.supports(url)) {
            connection = new TeradataDialect(connectionInfo);
        } else if (HanaDialect.supports(url)) {
            connection = new HanaDialect(connectionInfo);
        } else if (InformixDialect.supports(url)) {
            connection = new InformixDialect(connectionInfo);
        } else if (DatabricksDialect2.supports(url)) {
            connection = new DatabricksDialect2(connectionInfo);
        } else if (CosmosDbDialect.supports(url)) {
            connection = new CosmosDbDialect(connectionInfo);
        } else if (MongoDbDialect.supports(url)) {
            connection = new MongoDbDialect(connectionInfo);
        } else if (url.startsWith("cdata.jdbc.")) {
            connection = new CDataDialect(connectionInfo);
        } else if (ExtensionDialect.supports(url)) {
            connection = ExtensionDialect.create(connectionInfo);
        } else {
            connection = new GenericJdbcDialect(connectionInfo);
        }
        return connection;
    }

    public void closeAll() throws Exception {
        synchronized (this.connections) {
            Enumeration enumeration = this.connections.keys();
            while (enumeration.hasMoreElements()) {
                String key = (String) enumeration.nextElement();
                ResultSource connection = this.connections.get(key);
                // A failing close is ignored so the remaining providers still get closed; the
                // table is emptied afterward either way.
                try {
                    connection.close();
                } catch (Exception ignored) {
                }
            }
            this.connections.clear();
        }
    }

    /**
     * Builds the URL, a semicolon, then name='value'; for each property in sorted name order, and
     * hashes the result. Sorting makes the key independent of the table's iteration order. For url
     * "jdbc:x" and properties {b=2, a=1}, the text before hashing is jdbc:x;a='1';b='2';. An empty
     * URL or an empty table drops that part along with the separator. Property names and values
     * must be Strings, or the casts throw ClassCastException.
     */
    private static String buildKey(String url, Hashtable properties) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtil.isEmpty(url)) {
            sb.append(url);
        }
        StringBuilder propSb = new StringBuilder();
        if (properties != null) {
            List props = new ArrayList();
            Enumeration enumeration = properties.keys();
            while (enumeration.hasMoreElements()) {
                props.add((String) enumeration.nextElement());
            }
            for (String name : StringUtil.sort((String[]) props.toArray(new String[props.size()]))) {
                propSb.append(name).append("='").append((String) properties.get(name)).append("';");
            }
        }
        if (propSb.length() > 0) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(propSb.toString());
        }
        return StringUtil.hash(sb.toString());
    }

    /**
     * Entries come in pairs, a connection class name followed by its driver class name, and some
     * pairs occur more than once.
     */
    private static final String[] DRIVER_CLASS_NAMES = {"com.microsoft.sqlserver.jdbc.SQLServerConnection", "com.microsoft.sqlserver.jdbc.SQLServerDriver", "oracle.jdbc.OracleConnection", "oracle.jdbc.OracleDriver", "oracle.jdbc.OracleConnection", "oracle.jdbc.OracleDriver", "oracle.jdbc.driver.OracleConnection", "oracle.jdbc.driver.OracleDriver", "oracle.jdbc.OracleConnection", "oracle.jdbc.OracleDriver", "org.sqlite.Conn", "org.sqlite.JDBC", "cdata.jdbc.mysql.MySQLConnection", "cdata.jdbc.mysql.MySQLDriver", "cdata.jdbc.mariadb.MariaDBConnection", "cdata.jdbc.mariadb.MariaDBDriver", "cdata.jdbc.azuresynapse.AzureSynapseConnection", "cdata.jdbc.azuresynapse.AzureSynapseDriver", "cdata.jdbc.alloydb.AlloyDBConnection", "cdata.jdbc.alloydb.AlloyDBDriver", "cdata.jdbc.singlestore.SingleStoreConnection", "cdata.jdbc.singlestore.SingleStoreDriver", "cdata.jdbc.postgresql.PostgreSQLConnection", "cdata.jdbc.postgresql.PostgreSQLDriver", "cdata.jdbc.redshift.RedshiftConnection", "cdata.jdbc.redshift.RedshiftDriver", "com.ibm.db2.jcc.DB2Connection", "com.ibm.db2.jcc.DB2Driver", "cdata.jdbc.db2.DB2Connection", "cdata.jdbc.db2.DB2Driver", "com.vertica.jdbc.Driver.VerticaConnection", "com.vertica.jdbc.Driver", "sap.jdbc4.sqlanywhere.IConnection", "sap.jdbc4.sqlanywhere.IDriver", "cdata.jdbc.apachekafka.ApacheKafkaConnection", "cdata.jdbc.apachekafka.ApacheKafkaDriver", "cdata.jdbc.googlebigquery.GoogleBigQueryConnection", "cdata.jdbc.googlebigquery.GoogleBigQueryDriver", "org.apache.derby.jdbc.EmbeddedConnection", "org.apache.derby.jdbc.EmbeddedDriver", "org.apache.derby.impl.jdbc.EmbedConnection", "org.apache.derby.jdbc.EmbeddedDriver", "org.mariadb.jdbc.MariaDbConnection", "org.mariadb.jdbc.Driver", "com.ibm.as400.access.AS400JDBCConnection", "com.ibm.as400.access.AS400JDBCDriver"};
}
