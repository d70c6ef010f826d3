/*
 * Downloads objects from, and lists keys in, an IBM object storage bucket over HTTP. The
 * constructor reads the keys, region and bucket from the request and fixes the auth scheme, so bad
 * credentials fail before any call is made. download builds the object URL and runs one
 * HttpTransfer, signed with HMAC keys or sent with a bearer token. The transfer is kept in a field
 * so that cancel and reset can reach it. list repeats a bucket listing request and feeds each
 * returned row to ListingHandler, which collects the entries and the continuation token that
 * drives the next page.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Provides file listing and file transfer functions for the IBM object storage
 * service.
 */
class IbmObjectStorage implements FileSystemSession {

    private final Connection2 httpClient;
    private final StorageRequest config;
    private final String accessKey;
    private final String secretKey;
    private final String region;
    private final String bucketName;
    private final StorageContext callback;
    private final AuthScheme authScheme;
    /**
     * Most recent download transfer; it is null until the first download and is closed once that
     * download finishes.
     */
    private HttpTransfer request;

    enum AuthScheme {
        OAUTH, HMAC
    }

    /**
     * Create an instance of the loader.
     *
     * @param config loader configuration.
     * @param callback The listener to transfer progress changes.
     * @throws ProviderException Thrown if one or more configuration properties
     * are invalid.
     */
    IbmObjectStorage(StorageRequest config, StorageContext callback)
            throws ProviderException {
        this.callback = callback;
        this.config = config;
        this.httpClient = config.getContext();
        this.accessKey = this.config.getConnectionProperty("AccessKey");
        this.secretKey = this.config.getConnectionProperty("SecretKey");
        this.region = this.config.getConnectionProperty("Region");
        this.bucketName = this.config.getParameter("BucketName");
        // Runs after the key and region fields are set, because the check reads them.
        this.authScheme = resolveAuthScheme();
    }

    /**
     * Convenience function to return all the types of locations that this
     * loader supports.
     */
    public static StorageType[] supportedTypes() {
        return new StorageType[] {
            StorageType.IBM_OBJECT_STORAGE
        };
    }

    // --------------------------------
    // FILE TRANSFER
    // --------------------------------
    @Override
    public void download(FileEntry2 file) throws ProviderException {
        // The file path goes into the object URL with an empty query string.
        String targetBucket = CosRequests.buildUrl(region, bucketName, file.getPath(), "");
        fetchObject(authScheme, targetBucket, callback);
    }

    // --------------------------------
    // FILE LISTING
    // --------------------------------
    @Override
    public FileList list(FileEntry2 inputlocation) throws ProviderException {
        AttributeReader setup = new AttributeReader();
        // Connection settings are copied into a fresh reader once; the url and credentials are set
        // again on each page.
        StringUtil.copyAttributes(config.getSettings(), setup, false);
        FileList result = ConnectionStrings.createFileFilter(config);
        ListingHandler handler = new ListingHandler(result);
        String continuationsToken = null;
        String path = inputlocation.getPath();
        boolean hasPrefix = !StringUtil.isEmpty(path);

        // 'reports' becomes 'reports/' so that only keys under that folder match; an empty path
        // lists the whole bucket.
        if (hasPrefix && !path.endsWith("/")) {
            path += "/";
        }

        do {
            // Query parameters
            ArrayList<QueryParameter> queryParams = new ArrayList();
            // list-type=2 selects the listing variant that pages by continuation token, which is
            // sent back as continuation-token on later requests.
            queryParams.add(new QueryParameter("list-type", "2"));

            if (hasPrefix) {
                queryParams.add(new QueryParameter("prefix", path));
            }
            
            if (!StringUtil.isEmpty(continuationsToken)) {
                queryParams.add(new QueryParameter("continuation-token", continuationsToken));
            }

            setup.set("url", CosRequests.buildUrl(region, bucketName, "",
                    ConfigValidator.buildQueryString(queryParams, true)));
            setup.set("disablePageProvider", "true");
            
            // With HMAC, the keys and region are passed to the listing request; no other scheme
            // adds anything here.
            if (authScheme.equals(AuthScheme.HMAC)) {
                setup.set("AccessKey", accessKey);
                setup.set("SecretKey", secretKey);
                setup.set("Region", region);
            }

            httpClient.execute(new ListBucketConfig(), setup, handler);
            
            // The handler holds the token from the last row it read; the loop ends when that token
            // is empty.
            continuationsToken = handler.getContinuationToken();
        } while (!StringUtil.isEmpty(continuationsToken));
        return handler.getResult();
    }

    // Callback for listed rows
    class ListingHandler implements RequestHandler {

        private final FileList result;
        private String continuationToken;

        public ListingHandler(FileList result) {
            this.result = result;
        }

        @Override
        public void onRecord(
                AttributeReader rs) throws ProviderException {
            // -1 is kept when lastmodified is missing or does not parse.
            long lastModified = -1;
            try {
                lastModified = CalendarDate.parse(rs.get("lastmodified"))
                        .toMillis();
            } catch (Exception ignored) {
            }
            String key = rs.get("key");
            // The entry name is the part after the last slash, so 'logs/day/a.txt' gives 'a.txt';
            // a key without a slash is used whole.
            String name = key;
            if (key.lastIndexOf("/") != -1) {
                name = key.substring(key.lastIndexOf("/") + 1);
            }
            FileEntry2 entry = new FileEntry2(
                    StorageType.IBM_OBJECT_STORAGE,
                    key, name, true, lastModified);
            // Overwritten on every row, so after a page only the last row's value remains.
            continuationToken = rs.get("rows@next");
            result.add(entry);
        }

        public FileList getResult() {
            return this.result;
        }

        public String getContinuationToken() {
            return this.continuationToken;
        }
    }

    @Override
    public void cancel() {
        if (callback != null) {
            callback.cancel();
        }
        // Stops a download in progress; request is null before the first download.
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void reset() {
        if (callback != null) {
            callback.complete();
        }
        if (request != null) {
            request.close();
        }
    }

    private void fetchObject(AuthScheme authScheme, String rawPath, StorageContext callback)
            throws ProviderException {
        HttpRequestConfig httpConfig = new HttpRequestConfig(
                this.config.getSettings(), this.config.getLogger());
        httpConfig.setContentType("application/json");
        Hashtable handler = new Hashtable();
        // JSON paths from which the HTTP layer reads the error message and code of a failed
        // response.
        handler.put("errormessagepath", new String[]{"/json/message"});
        handler.put("errorcodepath", new String[]{"/json/code"});
        httpConfig.setErrorPaths(handler);
        httpConfig.setUrl(rawPath);

        // HMAC signs the request from the URL and keys; OAUTH sends the stored token as a bearer
        // authorization header.
        if (authScheme.equals(AuthScheme.HMAC)) {
            CosRequests.sign(
                    httpConfig, rawPath, accessKey, secretKey, region);
        } else if (authScheme.equals(AuthScheme.OAUTH)) {
            String token = config.getProperty("token");
            httpConfig.setAuthorization("Bearer " + token);
        }

        this.request = new HttpTransfer(httpConfig);

        try {
            if (callback != null) {
                request.setCallback(callback);
            }
            request.execute();
        } finally {
            // Closed in finally, so the transfer is released whether execute succeeds or throws.
            this.request.close();
        }
    }

    private AuthScheme resolveAuthScheme() throws ProviderException {
        // Region is checked first and is required by both schemes; the scheme name is matched
        // ignoring case, so 'hmac' selects HMAC.
        if (StringUtil.isEmpty(region)) {
            throw new ProviderException(
                    "500", "A region could not be resolved for this bucket.");
        } else if (StringUtil.equalsIgnoreCase(
                config.getConnectionProperty("authscheme"), "OAUTH")) {
            if (StringUtil.isEmpty(
                    config.getProperty("token"))) {
                throw new ProviderException("500", "Access Token is null.");
            }
            return AuthScheme.OAUTH;
        } else if (StringUtil.equalsIgnoreCase(
                config.getConnectionProperty("authscheme"), "HMAC")) {
            // HMAC needs both keys, and the access key is checked before the secret key.
            if (StringUtil.isEmpty(accessKey)) {
                throw JapaneseMessages.createError(
                        "500", "An Access Key must be specified.", new Object[] {});
            } else if (StringUtil.isEmpty(secretKey)) {
                throw JapaneseMessages.createError(
                        "500", "A Secret Key must be specified.", new Object[] {});
            }
            return AuthScheme.HMAC;
        } else {
            // Any other scheme value, or none at all, is rejected.
            throw new ProviderException(
                    "500", "Please select an auth scheme in order to "
                    + "authenticate. Check documentation for more info.");
        }
    }
}
