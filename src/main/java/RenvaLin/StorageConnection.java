/*
 * Builds a storage connection: the constructor merges the base context's properties with the given
 * settings into a derived context, reads the cancellation token and connection from that context's
 * attributes, creates the StorageProvider, and then initialize() detects the storage type from the
 * URL. configureFromUrl splits the URL by type into a parameter table (properties) and a path. The
 * settings reader, the parameter table and the connection's own properties are then read through
 * separate accessors. The constructor steps must run in this order, since initialize() reads the
 * derived context and the connection set before it.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class StorageConnection {
   /**
    * Static switch shared by all instances; debugLog prints nothing unless it is true.
    */
   public static boolean debugEnabled = false;
   private final ConnectionBase connection;
   private final StorageProvider provider;
   private final LogWriter logger;
   private final Connection2 context;
   private AttributeReader settings;
   private final CancellationToken cancellation;
   private String charset;
   private boolean overrideCharset;
   /**
    * Parameters taken from the URL; the FTP, SFTP, WebHDFS, HTTP and generic cloud branches
    * replace the table, while the object-storage and ABFS branches add keys to the empty one made
    * by the constructor.
    */
   private Hashtable<String, String> properties;
   private int maxThreads;
   private StorageType storageType;
   /**
    * Starts empty, is set per storage type, then gets remotepath and remotefile appended and may
    * lose one leading separator.
    */
   private String path;
   private String url;
   private RemoteFile customStream;
   private Object resultSchema;
   private java.io.OutputStream outputStream;

   public StorageConnection(Connection2 context, AttributeReader settings) throws ProviderException {
      // The URL comes from the URI setting.
      this(context, settings, settings.get("URI"));
   }

   public StorageConnection(Connection2 context, AttributeReader settings, String url) throws ProviderException {
      // properties must be non-null before configureFromUrl, because several branches keep the
      // constructor's table and the code after the branches reads it.
      this.path = "";
      this.properties = new Hashtable();
      this.customStream = null;
      this.url = url;
      this.context = createContext(context, settings);
      this.cancellation = (CancellationToken)this.context.getAttribute("cancellation");
      this.connection = (ConnectionBase)this.context.getAttribute("connection");
      // Without a connection attribute there is no logger and connection properties read as null.
      this.logger = this.connection == null ? null : this.connection.getLogWriter();

      try {
         this.provider = StorageProvider.create(settings);
      } catch (Exception e) {
         ConnectionStrings.logError(this.logger, e);
         // Provider creation failures are logged, then rethrown wrapped in a ValidationException.
         throw new ValidationException(e);
      }

      // Falls back to 5 threads through StringUtil.toInt's default.
      this.maxThreads = StringUtil.toInt(this.getConnectionProperty("MaxThreads"), 5);
      // Runs last because it reads the derived context's properties and uses the URL and
      // connection set above.
      this.initialize();
   }

   /**
    * Copies the base properties first and the given settings second, so a settings value
    * overwrites a base value at the same name and index; when settings is the base reader itself
    * it is copied only once. The merged reader is handed to source.derive().
    */
   private static Connection2 createContext(Connection2 source, AttributeReader settings) throws ProviderException {
      AttributeReader properties = new AttributeReader();
      copyProperties(properties, source.getProperties());
      if (settings != source.getProperties()) {
         copyProperties(properties, settings);
      }
      return source.derive(properties);
   }

   /**
    * Copies every indexed value of each name, e.g. a name holding two values is set at index 0 and
    * at index 1; a null source copies nothing.
    */
   private static void copyProperties(AttributeReader target, AttributeReader source) throws ProviderException {
      if (source == null) {
         return;
      }

      for(String name : source.keys()) {
         int count = source.count(name);

         for(int i = 0; i < count; ++i) {
            target.set(name, source.get(name, i), i);
         }
      }

   }

   private void initialize() throws ProviderException {
      this.settings = this.context.getProperties();
      this.charset = StringUtil.defaultIfEmpty(this.settings.get("charset"), "utf-8");
      this.overrideCharset = StringUtil.toBoolean(this.settings.get("OverrideCharset"), false);
      ConnectionBase connectionSettings = this.connection;
      this.storageType = UriSchemes.detectType(this.url, connectionSettings);
      boolean isAzure = this.storageType == StorageType.AZURE_FILE || this.storageType == StorageType.AZURE_BLOB || this.storageType == StorageType.ABFS || this.storageType == StorageType.ABFSS;
      // For Azure storage with a shared access signature in the settings or the connection, "sig"
      // is added to the sensitive URL parameters: an empty value becomes "sig" and "token" becomes
      // "token,sig".
      if (isAzure && !StringUtil.isEmpty(StringUtil.defaultIfEmpty(this.getProperty("AzureSharedAccessSignature"), this.getConnectionProperty("AzureSharedAccessSignature")))) {
         String sensitiveParams = this.getProperty("sensitiveurlparams");
         this.setProperty("sensitiveurlparams", StringUtil.isEmpty(sensitiveParams) ? "sig" : sensitiveParams + ",sig");
      }

      try {
         this.configureFromUrl(connectionSettings, this.storageType, this.url);
      } catch (Exception e) {
         // Any parsing failure reaches the caller as the exception ErrorMapper builds from it.
         throw ErrorMapper.toApiException((Throwable)e);
      }
   }

   private void configureFromUrl(ConnectionBase connectionSettings, StorageType type, String uri) throws Exception {
      if (type == StorageType.FTP || type == StorageType.FTPS) {
         this.properties = ConnectionStrings.parseFtpConnection(uri);
      } else if (type == StorageType.WEBHDFS || type == StorageType.WEBHDFSS) {
         String[] parts = ConnectionStrings.parseWebHdfsConnection(uri);
         this.properties = new Hashtable();
         this.properties.put("baseUrl", parts[0]);
         this.path = parts[1];
      } else if (type == StorageType.SFTP) {
         this.properties = ConnectionStrings.parseSftpConnection(uri);
      } else if (type != StorageType.HTTP && type != StorageType.HTTPS) {
         if (type == StorageType.LOCAL_FILE) {
            // Local paths keep their leading separator, since the strip at the end excludes
            // LOCAL_FILE.
            this.url = ConnectionStrings.toPlatformPath(this.url);
            this.path = this.url;
         } else if (type == StorageType.CUSTOM_STREAM) {
            // A stream already stored on the context is reused; otherwise the connection's values
            // are tried in name order and the first one RemoteFileFactory turns into a stream is
            // stored as the STREAM attribute. With the default depth of 1000 the third argument is
            // 2048000.
            RemoteFile stream = (RemoteFile)this.context.getAttribute("STREAM");
            if (stream == null) {
               int scanDepth = StringUtil.toInt(this.getProperty("RowScanDepth"), 1000);
               Iterator names = Arrays.asList(connectionSettings.getNames()).iterator();

               while(names.hasNext()) {
                  String name = (String)names.next();
                  Object value = connectionSettings.getRaw(name);
                  stream = RemoteFileFactory.fromValue(value, false, scanDepth * 2048);
                  if (stream != null) {
                     this.context.setAttribute("STREAM", stream);
                     break;
                  }
               }
            }

            this.customStream = stream;
         } else if (type == StorageType.ADL) {
            RegexMatcher accountPattern = new RegexMatcher("adl:\\/\\/([a-zA-Z0-9]+)\\.azuredatalakestore.net[\\/@]");
            String account;
            if (accountPattern.match(uri).found()) {
               RegexMatch match = accountPattern.match(uri);
               account = match.group(1);
            } else {
               account = this.settings.get("account");
            }

            if (StringUtil.isEmpty(account)) {
               throw new ProviderException("", "You must specify an account by specifying it in the AzureAccount connection property or in the URI like (adl://Account.azuredatalakestore.net/PathToDirectoryOrFile;)");
            }

            this.settings.set("account", account);
            this.path = SourcePaths.stripServerPrefix(uri);
         } else if (type != StorageType.ABFS && type != StorageType.ABFSS) {
            if (type != StorageType.GOOGLE_CLOUD_STORAGE && type != StorageType.IBM_OBJECT_STORAGE && !UriSchemes.isObjectStorage(type)) {
               this.properties = ConnectionStrings.parseCloudConnection(type, uri);
            } else {
               String serverPrefix = SourcePaths.getServerPrefix(uri);
               // The bucket is the server prefix minus the scheme prefix, with one trailing slash
               // trimmed; the rest of the URI after the server prefix becomes remotepath.
               String bucket = serverPrefix.substring(UriSchemes.getPrefix(type).length());
               if (StringUtil.isEmpty(bucket)) {
                  throw new ValidationException("The bucket name is required for connecting to storage.");
               }

               if (bucket.endsWith("/")) {
                  bucket = bucket.substring(0, bucket.length() - 1);
               }

               this.properties.put("BucketName", bucket);
               String remotePath = "";
               if (serverPrefix.length() <= uri.length()) {
                  remotePath = uri.substring(serverPrefix.length());
               }

               this.properties.put("remotepath", remotePath);
            }
         } else {
            String fileSystem = "";
            String account = this.settings.get("account");
            String environment = this.settings.get("AzureEnvironment");
            RegexMatcher fullPattern = new RegexMatcher("abfs[s]{0,1}:\\/\\/([a-z0-9-]+)@([a-z0-9]+)\\.dfs\\.core\\.windows\\.net(\\/.*){0,1}");
            RegexMatcher shortPattern = new RegexMatcher("abfs[s]{0,1}:\\/\\/([a-z0-9-]+)(\\/.*){0,1}");
            if (fullPattern.matches(uri)) {
               RegexMatch match = fullPattern.match(uri);
               fileSystem = match.group(1);
               account = match.group(2);
               this.path = match.group(3);
            } else if (shortPattern.matches(uri)) {
               RegexMatch match = shortPattern.match(uri);
               fileSystem = match.group(1);
               this.path = match.group(2);
            }

            if (StringUtil.isEmpty(fileSystem)) {
               throw new ValidationException("Please specify the filesystem for the URI (e.g. abfss://myfilesystem/myuri)");
            }

            if (StringUtil.isEmpty(account)) {
               throw new ValidationException("The AzureAccount connection property is required for connecting to Azure Data Lake Gen2 storage.");
            }

            this.properties.put("ADLGen2FileSystem", fileSystem);
            this.properties.put("ADLGen2Account", account);
            this.properties.put("ADLGen2Domain", AzureEndpoints.getDfsDomain(uri, account, environment));
         }
      } else {
         // HTTP and HTTPS land here: the URL is validated and used whole as the path, with no
         // parameters.
         StringUtil.checkUrl(this.url);
         this.properties = new Hashtable();
         this.path = this.url;
      }

      // remotepath is appended before remotefile, so a directory and a file name join in that
      // order.
      if (this.properties.containsKey("remotepath")) {
         this.path = this.path + this.properties.get("remotepath");
      }

      if (this.properties.containsKey("remotefile")) {
         this.path = this.path + this.properties.get("remotefile");
      }

      boolean leadingSeparator = SourcePaths.startsWithSeparator(this.path);
      // Except for local files and object storage, one leading separator is dropped, e.g.
      // "/dir/a.csv" becomes "dir/a.csv".
      if (type != StorageType.LOCAL_FILE && !UriSchemes.isObjectStorage(type) && leadingSeparator) {
         this.path = this.path.substring(1);
      }

   }

   public void setProperty(String name, String value) throws ProviderException {
      // Writes to the reader that initialize() took from the context's getProperties().
      this.settings.set(name, value);
   }

   public String getProperty(String name) throws ProviderException {
      return this.settings.get(name);
   }

   public String getIndexedProperty(String name, int index) throws ProviderException {
      return this.settings.get(name, index);
   }

   public String getPropertyOrDefault(String name, String defaultValue) throws ProviderException {
      return StringUtil.defaultIfEmpty(this.getProperty(name), defaultValue);
   }

   public int getIntProperty(String name) throws ProviderException {
      // Returns how many values are stored under the name, not a parsed number.
      return this.settings.count(name);
   }

   public int getIntPropertyOrDefault(String name, int defaultValue) throws ProviderException {
      return StringUtil.toInt(this.settings.get(name), defaultValue);
   }

   public boolean getBooleanProperty(String name, boolean defaultValue) throws ProviderException {
      return StringUtil.toBoolean(this.settings.get(name), defaultValue);
   }

   public String getParameter(String name) {
      // Reads the URL-derived parameters, not the settings.
      return this.properties.get(name);
   }

   public String getParameterOrDefault(String name, String defaultValue) {
      return StringUtil.defaultIfEmpty(this.properties.get(name), defaultValue);
   }

   public String getConnectionProperty(String name) {
      return this.connection == null ? null : this.connection.get(name);
   }

   public ConnectionBase getConnection() {
      return this.connection;
   }

   public ArrayList<String> getParameterNames() {
      // The order follows Hashtable enumeration and is not fixed; a new list is built on each
      // call.
      Enumeration keys = this.properties.keys();
      ArrayList names = new ArrayList();

      while(keys.hasMoreElements()) {
         names.add((String)keys.nextElement());
      }

      return names;
   }

   public String getCharset() {
      return this.charset;
   }

   public boolean isOverrideCharset() {
      return this.overrideCharset;
   }

   public StorageType getStorageType() {
      return this.storageType;
   }

   public String getPath() {
      return this.path;
   }

   public RemoteFile getCustomStream() {
      return this.customStream;
   }

   public Object getResultSchema() {
      return this.resultSchema;
   }

   public java.io.OutputStream getOutputStream() {
      return this.outputStream;
   }

   public void setOutputStream(java.io.OutputStream outputStream) {
      this.outputStream = outputStream;
   }

   public Connection2 getContext() {
      return this.context;
   }

   public CancellationToken getCancellation() {
      return this.cancellation;
   }

   public AttributeReader getSettings() {
      return this.settings;
   }

   public LogWriter getLogger() {
      return this.logger;
   }

   public StorageProvider getProvider() {
      return this.provider;
   }

   private WebHdfsClient restClient;

   /** The client of the WebHDFS REST API of the storage (Hadoop WebHDFS, Azure Data Lake Storage Gen1). */
   public WebHdfsClient getRestClient() {
      // Created on the first call and reused afterwards.
      if (this.restClient == null) {
         this.restClient = new WebHdfsClient(this);
      }
      return this.restClient;
   }

   public static void debugLog(String message) {
      if (!debugEnabled) {
         return;
      }

      String time = CalendarDate.now().format("HH:mm:ss.SSS");
      // Index 0 is getStackTrace and 1 is debugLog itself, so 2 is the method that called
      // debugLog.
      StackTraceElement caller = Thread.currentThread().getStackTrace()[2];
      String location = caller.getClassName() + "#" + caller.getMethodName();
      String[] parts = new String[]{time, location, message};
      // Prints the time and caller on one line and the message on the next, indented by a tab.
      System.out.println(StringUtil.format("{0} [{1}]\r\n\t>> {2}\n", parts));
   }
}
