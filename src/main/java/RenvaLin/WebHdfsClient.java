package RenvaLin;

/**
 * Calls the WebHDFS REST API: an operation on a path is a request to
 * &lt;baseurl&gt;/&lt;Path&gt;?op=&lt;OP&gt; with the input's user.name (User) or OAuth access token
 * (token). A listing (LISTSTATUS) hands each FileStatus at the input's repeatelementxpath to the
 * handler; a download (OPEN, redirected to a data node) writes the file to the operation's target.
 * Failures are read from the RemoteException body.
 */
public class WebHdfsClient {
  private final StorageConnection storage;
  private HttpTransfer transfer;

  public WebHdfsClient(StorageConnection storage) {
    this.storage = storage;
  }

  public void execute(OperationRequest operation, AttributeReader input, RequestHandler handler) throws ProviderException {
    String base = StringUtil.defaultIfEmpty(input.get("baseurl"), "");
    String path = StringUtil.defaultIfEmpty(input.get("Path"), "/");
    StringBuilder url = new StringBuilder(base.endsWith("/") ? base.substring(0, base.length() - 1) : base)
        .append(AmazonS3Storage.encodePath(path.startsWith("/") ? path : "/" + path))
        .append("?op=").append(FileSystemOperations.toHttpParam(operation.getOperation()));
    String user = input.get("User");
    String token = input.get("token");
    if (!StringUtil.isEmpty(user) && StringUtil.isEmpty(token)) {
      url.append("&user.name=").append(StringUtil.urlEncode(user, true));
    }
    StringUtil.setErrorPaths(storage.getSettings(), new String[] { "/json/RemoteException/message" },
        new String[] { "/json/RemoteException/exception" });
    HttpRequestConfig config = new HttpRequestConfig(storage.getSettings(), storage.getLogger());
    config.setUrl(url.toString());
    config.setProviderName("WebHDFS");
    if (!StringUtil.isEmpty(token)) {
      config.setAuthorization("Bearer " + token);
    }
    transfer = new HttpTransfer(config);
    if (operation.getTarget() != null) {
      transfer.setCallback(operation.getTarget());
    }
    String body = HttpCaller.call(storage, transfer, "GET");
    if (handler != null) {
      PagedResponseReader reader = new PagedResponseReader(storage.getContext());
      reader.setItemsPath(input.get("repeatelementxpath"));
      reader.setHandler(item -> handler.onRecord(item.getProperties()));
      reader.setBody(body);
      reader.read();
    }
  }

  public void cancel() {
    if (transfer != null) {
      transfer.cancel();
    }
  }
}
