/*
 * Manages the caching side of a connection: it reads cache properties from the bound context,
 * derives cache driver names and connection strings, and lazily creates a connection pool, a cache
 * store, a SQLite query cache held in memory or in a file, and a SQLite database cache. Every
 * connection is opened through the pool with the provider name, connection string and user
 * connection id of the context. openCacheDatabase runs validate before it connects. close flushes
 * both caches, closes the store and closes all pooled connections last.
 */
package RenvaLin;

import java.io.File;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * 管理查询缓存
 */
public class CacheManager {

    private ConnectionBase context;

    private CacheStore store;
    private ConnectionPool pool;
    private ConnectionCache connectionCache;
    private SqliteCache dbCache;
    /**
     * Stays -1 until validate finds a QueryCache property and parses it.
     */
    private int queryCacheSize = -1;
    /** 同步锁 */
    private static Object lock = ConnectionBase.LOCK;
    /** 缓存目录名 */
    public String cacheFolder = "cache";

    /**
     * Creates the CacheManager for the given connection
     * @param context the context to bind to
     */
    public CacheManager(ConnectionBase context) {
        this.context = context;
    }

    /**
     * The default driver is allowed without CacheConnection here, because getConnectionString can
     * build its URL from CacheLocation.
     */
    public void validate() throws Exception {
        String cacheDriver = this.getDriver();
        String connectionString = this.getConnectionString();
        //A non-default cache driver
        //requires a cache connection
        if (!cacheDriver.equalsIgnoreCase(CacheManager.defaultDriver())
            && StringUtil.isEmpty(connectionString)) {
            throw Messages.create(
                    "ConnectionException",
                    "The Cache Connection property was not set."
                );
        }

        // An absent or empty property leaves queryCacheSize at -1, while a non-numeric value such
        // as "abc" raises ConnectionException.
        String querycachesize = context.get("querycache");
        if (querycachesize != null && querycachesize.length() > 0) {
            queryCacheSize = 0;
            try {
                queryCacheSize = Integer.parseInt(querycachesize);
            }
            catch(Exception exc) {
                throw Messages.create(
                    "ConnectionException",
                    "The QueryCache property requires a numeric value.");
            }
        }
    }

    /**
     * Each cleanup step swallows its own exception, so a failed flush does not keep the store or
     * the pool open; the pool is closed only after the caches have flushed.
     */
    public void close() throws Exception {
        if (connectionCache != null) {
            try { connectionCache.getConnection().flushBuffer(); }
            catch (Exception exc) {}
        }

        if (dbCache != null) {
            try { dbCache.getConnection().flushBuffer(); }
            catch (Exception exc) {}
        }

        if (this.store != null) {
            try { this.store.close(); }
            catch (Exception exc) {}
        }

        if (this.pool != null) {
            this.pool.closeAll();
        }
    }

    private static String defaultDriver() {
        return "org.apache.derby.jdbc.EmbeddedDriver";
    }

    /**
     * The cache is built once, and only when returnConn is true; a call with false before that
     * returns null.
     */
    public ConnectionCache getConnectionCache(boolean returnConn) throws Exception {
        if (this.connectionCache == null && returnConn) {
            // 获取查询缓存的文件连接
            String cachePath = context.get("QueryCacheLocation");
            String dataSource;
            if (StringUtil.isEmpty(cachePath)) {
                dataSource = ":memory:";
            }
            else {
                dataSource = "//" + cachePath;
            }

            // 初始化缓存连接
            JdbcProvider cn = openConnection(
                "org.sqlite.JDBC", "jdbc:sqlite:" + dataSource
            );
            cn.open();
            ConnectionCache cache = new ConnectionCache();
            cache.setConnection(cn);
            this.connectionCache = cache;
        }

        return this.connectionCache;
    }

    /**
     * Returns the cache store for the provider
     * @return the cache store for the provider
     */
    public CacheStore getStore() {
        if (this.store == null) {
            this.store = new CacheStore(this.context, null);
        }

        return this.store;
    }

    /**
     * Returns the cachelocation value unchanged when it is null or empty, otherwise its local path
     * joined with "cache.db".
     */
    private String getDbPath() {
        // 获取缓存数据库文件路径
        String cachePath = context.get("cachelocation");
        if (StringUtil.isEmpty(cachePath)) {
            return cachePath;
        }

        return PathUtil.joinPath(
            StringUtil.toLocalPath(cachePath),
            "cache.db"
        );
    }

    /**
     * Builds the same three settings the open methods use, but asks the pool for a connection
     * through createConnection rather than getConnection.
     */
    private JdbcProvider openConnection(String providerName, String connectionString) {
        Hashtable<String, String> settings = new Hashtable<String, String>();
        settings.put("providername", providerName);
        settings.put("connectionstring", connectionString);
        settings.put("userconnectionid", context.getUserConnectionId());
        return this.getPool().createConnection(providerName, settings);
    }

    /**
     * Opens the cache database of the connection (CacheDriver and CacheConnection, or
     * CacheLocation), kept open in the pool until close().
     */
    public JdbcProvider openCacheDatabase() throws Exception {
        // Validating first means a non-default driver without CacheConnection fails with that
        // specific message before the more general one below.
        this.validate();
        String connectionString = this.getConnectionString();
        if (StringUtil.isEmpty(connectionString)) {
            throw Messages.create("ConnectionException",
                "Set CacheLocation, or CacheDriver and CacheConnection, to cache data.");
        }
        Hashtable<String, String> settings = new Hashtable<String, String>();
        settings.put("providername", this.getDriver());
        settings.put("connectionstring", connectionString);
        settings.put("userconnectionid", context.getUserConnectionId());
        return this.getPool().getConnection(this.getDriver(), settings);
    }

    /**
     * The database the status of the CACHE runs is kept in (CacheStatusConnection, with the driver
     * CacheStatusProvider, else the cache driver), opened; null when the connection names none.
     */
    public JdbcProvider openStatusDatabase() throws Exception {
        // Without cachestatusconnection there is no status database, and the status provider falls
        // back to the cache driver from getDriver.
        String connectionString = context.get("cachestatusconnection");
        if (StringUtil.isEmpty(connectionString)) {
            return null;
        }
        String driver = context.get("cachestatusprovider");
        if (StringUtil.isEmpty(driver)) {
            driver = this.getDriver();
        }
        Hashtable<String, String> settings = new Hashtable<String, String>();
        settings.put("providername", driver);
        settings.put("connectionstring", connectionString);
        settings.put("userconnectionid", context.getUserConnectionId());
        return this.getPool().getConnection(driver, settings);
    }

    /** Whether the connection names a cache database (CacheConnection, or CacheLocation for the default driver). */
    public boolean isEnabled() {
        try {
            return !StringUtil.isEmpty(this.getConnectionString());
        }
        catch (Exception exc) {
            return false;
        }
    }

    /**
     * How the columns of cache tables are named: the most characters a column name of the cache
     * database has (its metadata, or CacheOptions MaxColumnNameLength=n), and whether shortened
     * names lose their vowels first (CacheOptions RemoveVowels). Without a cache database: no limit.
     */
    public QuerySettings getQuerySettings() throws Exception {
        // An explicit MaxColumnNameLength wins, and a non-numeric value becomes -1. Otherwise,
        // with a cache database, the JDBC metadata value is used, and its 0, meaning no limit or
        // unknown, maps to -1. For example, "MaxColumnNameLength=30" gives 30.
        int max = -1;
        String given = getCacheOption("MaxColumnNameLength");
        if (!StringUtil.isEmpty(given)) {
            max = StringUtil.toInt(given, -1);
        }
        else if (this.isEnabled()) {
            int m = getStore().getDatabase().getConnection().getMetaData().getMaxColumnNameLength();
            max = m > 0 ? m : -1;
        }
        // The flag passed here is true exactly when CacheOptions has no RemoveVowels entry.
        return new QuerySettings(max, getCacheOption("RemoveVowels") == null);
    }

    /** The value of the entry of CacheOptions of the name (Name=value; "true" for an entry of the name alone), or null. */
    public String getCacheOption(String name) {
        // Only the first matching entry counts when a name is given more than once.
        String[] values = getCacheOptions(context.get("CacheOptions"), name);
        return values.length == 0 ? null : values[0];
    }

    /**
     * The values of the entries of the name in cache options: entries separated by commas, each a
     * name alone ("true") or Name=value; an entry may be given more than once.
     */
    static String[] getCacheOptions(String options, String name) {
        // Example: options "RemoveVowels, MaxColumnNameLength = 30, removevowels=no" with name
        // "RemoveVowels" gives ["true", "no"]. Names match ignoring case, and names and values are
        // trimmed. A value cannot contain a comma, because entries are split on every comma.
        java.util.List<String> values = new java.util.ArrayList<String>();
        if (!StringUtil.isEmpty(options)) {
            for (String entry : options.split(",")) {
                int eq = entry.indexOf('=');
                String key = (eq < 0 ? entry : entry.substring(0, eq)).trim();
                if (key.equalsIgnoreCase(name)) {
                    values.add(eq < 0 ? "true" : entry.substring(eq + 1).trim());
                }
            }
        }
        return values.toArray(new String[0]);
    }

    private ConnectionPool getPool() {
        if (this.pool == null) {
            this.pool = new ConnectionPool(this.context);
        }

        return this.pool;
    }

    /**
     * 获得使用的JDBC Driver名称
     * 可以通过设置CacheDriver属性指定JDBC Driver
     */
    public String getDriver() {
        String capi = null;
        // The order is cachedriver, then cacheprovider, then the product-name check, which
        // replaces any cacheprovider value when it matches, and finally the default embedded
        // driver.
        String result = context.get("cachedriver");
        if (StringUtil.isEmpty(result)) {
            result = context.get("cacheprovider");
            ConnectorCapabilities cap = context.getCapabilities();
            String productName = cap.getName();

            if (!StringUtil.isEmpty(productName)
            && StringUtil.contains(productName, "Android JDBC Driver", true)) {
                result = "cdata.android.sqlite";
            }
        }

        if (result == null || result.length() <= 0) {
            result = CacheManager.defaultDriver();
        }
        return result;
    }

    /**
     * 获得缓存连接字符串
     * 可以通过配置CacheConnection指定
     * @return 缓存连接字符串
     * @throws ProviderException
     */
    public String getConnectionString() throws ProviderException {
        // An explicit cacheconnection always wins. Otherwise a URL is derived from CacheLocation
        // only for the default driver or the SQLite driver named below; any other driver returns
        // the context value, which is null or empty.
        String driver = this.getDriver();
        String connectionString = context.get("cacheconnection");
        if (!StringUtil.isEmpty(connectionString)) {
            return connectionString;
        }

        String cachePath = this.getCacheLocation();
        // 默认的Derby驱动
        if (driver.toLowerCase().equals(CacheManager.defaultDriver().toLowerCase())) {
            if (!StringUtil.isEmpty(cachePath)) {
                // If the absolute path cannot be resolved, the local path is kept.
                try { cachePath = StringUtil.absolutePath(cachePath, this.cacheFolder); }
                catch (Exception exc) {}
                connectionString = "jdbc:derby:" + cachePath + ";create=true";
            }
        }
        // android内部引擎(sqlite)
        else if(StringUtil.contains(driver, "cdata.android.sqlite", true)) {
            if (StringUtil.isEmpty(cachePath)) {
                connectionString = "cache.db";
            }
            else {
                connectionString = cachePath;
            }
        }
        return connectionString;
    }

    /**
     * 获取缓存本地路径
     * @return 缓存文件路径
     * @throws ProviderException
     */
    public String getCacheFilePath() throws ProviderException {
        // A database named in the connection string gives that database path joined with
        // cacheFolder. URL connections ignore both the database and the file path. Otherwise the
        // name comes from the running code's location: "/opt/app/provider.jar" loses its leading
        // slash and its extension, becomes "provider", and is then passed through toFilePath.
        String location = "";
        String conn = this.context.getConnectionString();
        // jdbc连接串中的数据库
        String db = StringUtil.extractDatabase(conn);
        // 文件连接串中的文件路径(文件或目录)
        String file = StringUtil.toFilePath(this.context.getConnectionString(), false);

        // url 不保存缓存，使用缓存管理器创建的缓存路径
        if (StringUtil.isUrl(conn)) {
            db = "";
            file = "";
        }

        // 如果不为空使用数据库中的路径作为缓存路径
        if (!StringUtil.isEmpty(db)) {
            return PathUtil.joinPath(db, this.cacheFolder);
        }
        // 文件路径不为空时计算缓存位置，结果未被使用
        else if (!StringUtil.isEmpty(file)) {
            PathUtil.joinPath(file, this.cacheFolder);
        }

        // 尝试一个可用的位置保存
        try {
            String path = getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
            path = URLDecoder.decode(path, "UTF-8");
            if (path.startsWith("\\") || path.startsWith("/")) {
                path = path.substring(1);
            }

            // 获取可执行文件的名字
            location = new File(path).getName();
            // 排除可执行文件名中的拓展名
            int endIndex = location.lastIndexOf('.');
            if (endIndex > -1) {
                location = location.substring(0, endIndex);
            }
        }
        catch(Exception exc) {}
        location = StringUtil.toFilePath(location, true);

        // 测试当前判断的缓存文件路径是否可用
        boolean usable = true;
        String fallback = location;
        // The probe creates a missing file and then deletes it; holding the shared lock keeps two
        // threads from creating and deleting the same probe file at once.
        synchronized(lock) {
            File cacheFile = new File(location);
            if (!cacheFile.exists()) {
                try {
                    usable = cacheFile.createNewFile();
                }
                catch (Exception exc) {}
                finally {
                    if (cacheFile.exists()) {
                        try { cacheFile.delete(); }
                        catch(Exception exc) {}
                    }
                }

                usable = usable || cacheFile.exists();
            }

            usable = usable || cacheFile.canRead() || cacheFile.canWrite();
        }

        if (!usable) {
            location = fallback;
        }
        return location;
    }

    /**
     * A null or empty cachelocation is returned as it is, without conversion.
     */
    private String getCacheLocation() {
        String cacheLocation = context.get("cachelocation");
        if (!StringUtil.isEmpty(cacheLocation)) {
            cacheLocation = StringUtil.toLocalPath(cacheLocation);
        }
        return cacheLocation;
    }

    /**
     * Built once. The path goes to SqliteCache both in its constructor and in the first init, and
     * the connection is opened before the second init receives it.
     */
    public SqliteCache getDbCache() throws Exception {
        if (this.dbCache == null) {
            String dbPath = this.getDbPath();
            JdbcProvider cn = openConnection(
                "org.sqlite.JDBC", "jdbc:sqlite://" + dbPath
            );
            SqliteCache cache = new SqliteCache(dbPath);
            cache.init(null, dbPath);
            cn.open();
            cache.init(cn);
            this.dbCache = cache;
        }

        return this.dbCache;
    }
}
