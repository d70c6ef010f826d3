package RenvaLin;

/**
 * Requests to the Dropbox API v2 with the storage's OAuth access token: an RPC endpoint
 * (api.dropboxapi.com) takes a JSON body; a content endpoint (content.dropboxapi.com) takes its
 * arguments in the Dropbox-API-Arg header. Dropbox errors are read from error_summary.
 */
public class DropboxRequests {
  public static final String API_URL = "https://api.dropboxapi.com/2";
  public static final String CONTENT_URL = "https://content.dropboxapi.com/2";

  public static HttpRequestConfig create(StorageConnection request, boolean content) throws ProviderException {
    StringUtil.setErrorPaths(request.getSettings(), new String[] { "/json/error_summary" }, new String[] { "/json/error/.tag" });
    HttpRequestConfig config = HttpCaller.bearerRequest(request, null, "Dropbox");
    config.setMethod("POST");
    if (!content) {
      config.setContentType("application/json");
    }
    return config;
  }
}
