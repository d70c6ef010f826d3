/*
 * Implements file upload, download and listing against SharePoint document libraries through the
 * Graph REST API. Each operation first resolves a drive base URL, then appends a path built by
 * toGraphPath and sends an authorized request. Listing follows next-page links through fetchPage
 * and collects the items with ItemCollector. The base URL is computed once per context and cached,
 * and its lookup can switch customDrive on, which changes how later paths are split. The current
 * transfer is kept in uploader so that close and cancel can reach it.
 */
package RenvaLin;

public class SharePointProvider implements FileSystemSession {

    private final StorageRequest request;
    private final StorageContext source;
    /**
     * Holds the latest transfer; it is null until the first upload or download.
     */
    private HttpTransfer uploader;
    /**
     * When true, the first path segment names a drive and is split off before the item path is
     * built.
     */
    private boolean customDrive;

    /**
     * Returns a new array on each call.
     */
    public static StorageType[] supportedTypes() {
        return new StorageType[]{StorageType.SHARE_POINT_REST};
    }

    public SharePointProvider(StorageRequest request, StorageContext source) throws ProviderException {
        this.request = request;
        this.source = source;
        // Where error message and code are found in responses
        if (request != null) {
            StringUtil.setErrorPaths(request.getSettings(), new String[]{"/json/error/message"}, new String[]{"/json/error/code"});
            // Starts from the stored connection setting, which resolveDriveBaseUrl writes as true
            // once a matching drive is found. With a null request it stays false.
            customDrive = StringUtil.toBoolean(ConfigValidator.getValue(request.getConnection(), "SharepointBaseUrlPointsToCustomDrive"), false);
        }
    }


    @Override
    public void upload(FileEntry2 remoteTarget) throws ProviderException {

        HttpRequestConfig req = new HttpRequestConfig(request.getSettings(), request.getLogger());
        uploader = new HttpTransfer(req);
        req.setAuthorization("Bearer " + request.getProperty("token"));
        req.setMaxSize(10000000);
        req.setContentType("application/");

        // The base URL is resolved before the parser is built because resolving may set
        // customDrive, which the parser reads.
        String baseUrl = resolveDriveBaseUrl(remoteTarget.getPath());
        SiteUrlParser urlParser = new SiteUrlParser(remoteTarget.getPath(), customDrive);
        // Target directory in library without custom resource path in URL
        String path = urlParser.parse().getPath();
        // For the path Documents/Reports/data, the URL ends in root:/reports/data:/content.
        req.setUrl(baseUrl + toGraphPath(path) + ":/content");
        // Send file body
        uploader.setBody(source);
        HttpCaller.call(request, uploader, "PUT");
    }

    @Override
    public void download(FileEntry2 file) throws ProviderException {
        HttpRequestConfig req = new HttpRequestConfig(request.getSettings(), request.getLogger());
        req.setAuthorization("Bearer " + request.getProperty("token"));
        String baseUrl = resolveDriveBaseUrl(file.getPath());
        String path = new SiteUrlParser(file.getPath(), customDrive).parse().getPath();
        req.setUrl(baseUrl + toGraphPath(path) + ":/content");
        // Here the source receives the downloaded content as the transfer's callback, where upload
        // used it as the request body.
        uploader = new HttpTransfer(req);
        uploader.setCallback(source);
        HttpCaller.call(request, uploader, "GET");
    }

    @Override
    public FileList list(FileEntry2 path) throws ProviderException {
        return list(path.getPath());
    }

    @Override
    public void close() {
        // The source is closed before the transfer; either one may be null.
        if(source != null)
            source.close();
        if(uploader != null)
            uploader.close();
    }

    @Override
    public void cancel() {
        if(source != null)
            source.cancel();
        if(uploader != null)
            uploader.cancel();
    }

    public FileList list(String path) throws ProviderException {

        String baseUrl = resolveDriveBaseUrl(path);
        StringBuilder url = new StringBuilder(baseUrl);

        SiteUrlParser urlParser = new SiteUrlParser(path, customDrive);
        // Target directory in library without custom resource path in URL
        String actualPath = urlParser.parse().getPath();
        // When the default Documents library is targeted the drive root is listed;
        // a leading Documents folder is not added to the URL
        if (!StringUtil.isEmpty(actualPath) && !isDocumentsRoot(actualPath)) {
            // For example, the folder Shared/Reports gives root:/shared/reports:/children.
            url.append(toGraphPath(actualPath)).append(":/children");
        } else {
            url.append("root/children");
        }

        ItemCollector responseHandler = new ItemCollector(path, request);

        // Each call reads one page, passes its items to the collector and returns the next page
        // link; an empty link ends the loop.
        for (String nextLink = url.toString(); !StringUtil.isEmpty(nextLink); ) {
            nextLink = fetchPage(nextLink, "/json/value", responseHandler);
        }

        return responseHandler.getResult();
    }

    /**
     * True only when the path splits into exactly one segment equal to Documents, in any letter
     * case.
     */
    private boolean isDocumentsRoot(String path) {
        String[] parts = StringUtil.split(path, true, "/", true);
        return parts.length == 1 && StringUtil.equalsIgnoreCase(parts[0], "Documents");
    }

    /**
     * Lowercases the path, drops empty segments and a leading documents segment, and URL-encodes
     * the rest under root:. An empty path, or Documents alone, gives just root:.
     */
    private String toGraphPath(String path) {
        StringBuilder result = new StringBuilder("root:");
        String[] parts = StringUtil.split(path.toLowerCase(), "/");
        for (int i = 0; i < parts.length; i++) {
            // If the first folder is Documents it will be skipped
            if (!StringUtil.isEmpty(parts[i]) && (i != 0 || !parts[0].equals("documents"))) {
                result.append("/").append(StringUtil.urlEncode(parts[i], true));
            }
        }
        return result.toString();
    }

    /**
     * Looks in the connection store first without locking. It then takes the store's lock and
     * rechecks the request context before doing any remote lookup, so callers that share a context
     * run the lookups once.
     */
    private String resolveDriveBaseUrl(String path) throws ProviderException  {

        ConnectionBase store = request.getConnection();
        String baseLink = ConfigValidator.getValue(store, "base_sp_resource_url");
        if (!StringUtil.isEmpty(baseLink)) {
            // The link is already in the store
            return baseLink;
        }

        synchronized (store) {

            baseLink = (String) request.getContext().getAttribute("base_sp_resource_url");
            if (!StringUtil.isEmpty(baseLink)) {
                // The link is already in the local context
                return baseLink;
            }
            String sharePointUrl = request.getProperty("StorageBaseURL");
            if (!StringUtil.isEmpty(sharePointUrl)) {

                String SITE_ID_URL = "https://graph.microsoft.com/v1.0/sites/{0}:/{1}";
                String host = StringUtil.extractHost(sharePointUrl, false);                
                // The site part is whatever follows the host in the base URL, with one leading
                // slash removed.
                String site = sharePointUrl.substring(sharePointUrl.indexOf(host) + host.length());
                if (site.startsWith("/")) {
                    site = site.substring(1);
                }
                String siteIdUrl = StringUtil.format(SITE_ID_URL, new String[]{host, site});

                SiteIdFinder siteIdFinder = new SiteIdFinder();
                fetchPage(siteIdUrl, "/json/", siteIdFinder);

                // A missing id stops here with a 500 error, rather than building a URL without a
                // site.
                if (StringUtil.isEmpty(siteIdFinder.getId())) {
                    throw new ProviderException("500", "Internal error. Unable to find Site Id");
                }

                baseLink = "https://graph.microsoft.com/v1.0/sites/" + siteIdFinder.getId() + "/drives/";

                // The first segment of the request path is taken as a drive name and matched by
                // name, ignoring case, against the site's drives.
                SiteUrlParser urlParser = new SiteUrlParser(path, true);
                String expectedHost = urlParser.parse().getHost();
                DriveIdFinder driveIdFinder = new DriveIdFinder(expectedHost);
                fetchPage(baseLink, "/json/value", driveIdFinder);
                // A match makes this path and later paths treat their first segment as a drive,
                // and stores that choice on the connection. Otherwise the site's default drive is
                // used.
                if (!StringUtil.isEmpty(driveIdFinder.getId())) {
                    // The URL points at custom drive
                    customDrive = true;
                    ConfigValidator.writeValue(request.getConnection(), "SharepointBaseUrlPointsToCustomDrive", "true");
                    baseLink += driveIdFinder.getId() + "/";
                } else {
                    baseLink = "https://graph.microsoft.com/v1.0/sites/" + siteIdFinder.getId() + "/drive/";
                }
            } else {
                // Without StorageBaseURL, no site or drive id is looked up and this fixed drive
                // URL is used.
                baseLink = "https://graph.microsoft.com/v1.0/drive/";
            }
            // Cached in the request context, so the next call in the same context returns at the
            // recheck above.
            request.getContext().setAttribute("base_sp_resource_url", baseLink);
            return baseLink;
        }
    }


    /**
     * Sends one GET with JSON headers and the token from the settings, then hands the body to a
     * reader with auto-pagination off. Only this page's items under itemPath reach the handler,
     * and the reader's result is returned as the next page link.
     */
    private String fetchPage(String url, String itemPath, ResponseHandler handler) throws ProviderException  {
        HttpRequestConfig httpRequest =
                new HttpRequestConfig(request.getSettings(), request.getLogger());
        httpRequest.setUrl(url);
        httpRequest.setAuthorization("Bearer " + request.getSettings().get("token"));
        httpRequest.setAccept("application/json");
        httpRequest.setContentType("application/json");
        String body = HttpCaller.call(request, new HttpTransfer(httpRequest), "GET");

        PagedResponseReader result = new PagedResponseReader(request.getContext());
        result.setNextLinkPath("/json/[@odata.nextLink]");
        result.setAutoPaginate(false);
        result.setItemsPath(itemPath);
        result.setHandler(handler);
        result.setBody(body);
        return result.read();
    }



    /**
     * Supplies the token endpoint, fixed client credentials and extra parameters to the shared
     * OAuth helper.
     */
    class AzureAuthConfig extends AzureAuthHelper {

        private final AttributeReader props;

        public AzureAuthConfig(AttributeReader props) {
            this.props = props;
        }

        @Override
        public AttributeReader buildParams(Connection2 context) throws ProviderException {
            AttributeReader result = addAuthParams(context, props);
            // Adds one callback option, set to true, on top of the helper's parameters.
            result.set("UseCDataCallback", "true");
            return result;
        }

        @Override
        public String getAuthEndpoint() {
            return "https://graph.microsoft.com/";
        }

        @Override
        public String getAuthUser() {
            return "w4ser4Iv0so8ij2rLG8UnhkIgTMLpwK0g3la2xtykUlMVhzsCuYzjuUIlkkOi3eh";
        }

        @Override
        public String getAuthSecret() {
            return "6XlSg7Vb5EOUp09GxgMLF/LArIpXHF+M4sRCU07HqK6qMRfVsG9X5tunq0uPofjU";
        }
    }


    /**
     * Copies the connection's settings into the context properties and runs the login flow with
     * them.
     */
    public class LoginHandler extends OAuthLoginHandler {

        @Override
        public void execute(Connection2 context) throws ProviderException {
            AttributeReader props = context.getProperties();
            StringUtil.copyProperties((ConnectionBase) context.getAttribute("connection"), props, false);
            handleLogin(context, new AzureAuthConfig(props));
        }
    }

    /**
     * Same setup as LoginHandler, but runs the token step instead.
     */
    public class TokenHandler extends OAuthTokenHandler {

        @Override
        public void execute(Connection2 context) throws ProviderException {
            AttributeReader props = context.getProperties();
            StringUtil.copyProperties((ConnectionBase) context.getAttribute("connection"), props, false);
            handleToken(context, new AzureAuthConfig(props));
        }
    }

    /**
     * When splitHost is set, splits a path on its first slash: MyDrive/a/b gives host MyDrive and
     * path a/b, and a path without a slash is all host with an empty path. Otherwise the whole
     * text is the path.
     */
    class SiteUrlParser {

        private final String url;
        private final boolean splitHost;
        private String host = "";
        private String path = "";
        private char separator = '/';

        public String getHost() {
            return host;
        }

        public String getPath() {
            return path;
        }

        public SiteUrlParser(String url, boolean splitHost) {
            this.url = url;
            this.splitHost = splitHost;
        }

        public SiteUrlParser parse() throws ValidationException {

            if (splitHost) {
                // First segment names the drive

                int separatorIndex = url.indexOf(separator);
                if (separatorIndex != -1) {
                    host = url.substring(0, url.indexOf(separator));
                    // Define the target path
                    path = url.substring(url.indexOf(separator) + 1);
                } else {
                    host = url;
                }
            } else {
                path = url;
            }
            return this;
        }

    }


    /**
     * Keeps the id field of the response handed to handle.
     */
    class SiteIdFinder implements ResponseHandler {

        private String id;

        private SiteIdFinder() {
        }

        public String getId() {
            return id;
        }

        @Override
        public void handle(Connection2 context) throws ProviderException {
            AttributeReader item = context.getProperties();
            id = item.get("id");
        }
    }

    /**
     * Keeps the id of a drive item whose name equals the given name, ignoring case; if several
     * items match, the last one wins.
     */
    class DriveIdFinder implements ResponseHandler {

        private final String name;
        private String id;

        public DriveIdFinder(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        @Override
        public void handle(Connection2 context) throws ProviderException {

            AttributeReader item = context.getProperties();
            if(StringUtil.equalsIgnoreCase(item.get("name"), name)) {
                // Match
                id = item.get("id");
            }
        }
    }

    class ItemCollector implements ResponseHandler {

        private final FileList listing;
        private String prefix = "";

        public FileList getResult() {
            return listing;
        }

        /**
         * A non-empty prefix ends with one slash, so an item named a under the folder Reports gets
         * the path Reports/a. An empty prefix leaves names as they are.
         */
        public ItemCollector(String prefix, StorageRequest request) throws ProviderException {
            listing = ConnectionStrings.createFileFilter(request);
            if(!StringUtil.isEmpty(prefix)) {
                this.prefix = prefix;
                if(!this.prefix.endsWith("/")) {
                  this.prefix = this.prefix.concat("/");
                }
            }
        }

        @Override
        public void handle(Connection2 context) throws ProviderException {

            AttributeReader item = context.getProperties();

            String name = item.get("name");
            String bucketPath = prefix + name;
            item.get("size");
            boolean isBucket = StringUtil.isEmpty(item.get("folder.childCount"));
            // Missing timestamps are stored as -1.
            long lastModified = !StringUtil.isEmpty(item.get("lastmodifieddatetime"))
                    ? CalendarDate.parse(item.get("lastmodifieddatetime")).toMillis() : -1;
            long createDate =  !StringUtil.isEmpty(item.get("createdDateTime"))
                    ? CalendarDate.parse(item.get("createdDateTime")).toMillis() : -1;
            listing.add(new FileEntry2(StorageType.SHARE_POINT_REST, bucketPath,
                    name, isBucket, lastModified, createDate));
        }
    }
}
