package RenvaLin;

/**
 * A workbook on a web server (http://): downloaded with GET, with basic authentication
 * (User, Password) or a bearer token (OAuthAccessToken) when given. A web server has no
 * folder listing, so a listing holds the file of the URI itself.
 */
public class HttpStorage implements FileSystemSession {
  protected final StorageRequest request;
  protected final StorageContext context;
  private HttpTransfer transfer;

  public HttpStorage(StorageRequest request, StorageContext context) {
    this.request = request;
    this.context = context;
  }

  public static StorageType[] supportedTypes() {
    return new StorageType[] { StorageType.HTTP };
  }

  protected HttpRequestConfig newRequest(String url) throws ProviderException {
    HttpRequestConfig config = new HttpRequestConfig(request.getSettings(), request.getLogger());
    config.setUrl(url);
    config.setProviderName("HTTP");
    String user = StringUtil.defaultIfEmpty(request.getProperty("User"), request.getConnectionProperty("User"));
    String password = StringUtil.defaultIfEmpty(request.getProperty("Password"), request.getConnectionProperty("Password"));
    String token = StringUtil.defaultIfEmpty(request.getProperty("token"), request.getConnectionProperty("OAuthAccessToken"));
    new BasicAuthAdapter().apply(config, user, password, token);
    return config;
  }

  private String urlOf(FileEntry2 entry) {
    return entry == null || StringUtil.isEmpty(entry.getPath()) ? request.getPath() : entry.getPath();
  }

  @Override
  public FileList list(FileEntry2 dir) throws ProviderException {
    FileList result = ConnectionStrings.createFileFilter(request);
    String url = urlOf(dir);
    if (!url.endsWith("/")) {
      result.add(new FileEntry2(request.getStorageType(), url, null, true, -1L));
    }
    return result;
  }

  @Override
  public void download(FileEntry2 file) throws ProviderException {
    transfer = new HttpTransfer(newRequest(urlOf(file)));
    transfer.setCallback(context);
    HttpCaller.call(request, transfer, "GET");
  }

  @Override
  public void cancel() {
    if (transfer != null) {
      transfer.cancel();
    }
  }

  @Override
  public void close() {
    if (transfer != null) {
      transfer.close();
    }
  }
}
