package RenvaLin;

/** Runs HTTP requests and returns their body, with the errors of storages mapped by ErrorMapper. */
public class HttpCaller {

  /** Sends the request with the given method and returns the response body as text. */
  public String execute(HttpTransfer transfer, String method) throws ProviderException {
    transfer.getConfig().setMethod(method);
    transfer.execute();
    return transfer.getResponse();
  }

  /**
   * Sends the request with the given method and returns the response body as text, the body of an
   * error response too (a SOAP fault, an XML error) when it has one; without a body the error stands.
   */
  public String send(HttpTransfer transfer, String method) throws ProviderException {
    try {
      return execute(transfer, method);
    } catch (ProviderException e) {
      if (transfer.getStatus() >= 400 && transfer.getBody() != null && transfer.getBody().length > 0) {
        return transfer.getResponse();
      }
      throw e;
    }
  }

  /** Sends the request for a storage; a failure is explained from the response body (ErrorMapper). */
  public static String call(StorageConnection storage, HttpTransfer transfer, String method) throws ProviderException {
    try {
      return new HttpCaller().execute(transfer, method);
    } catch (ProviderException e) {
      ErrorMapper.mapAndThrow(e, storage, transfer);
      throw e;
    }
  }

  /** A request to a REST service of a storage, with the storage's OAuth access token as bearer. */
  public static HttpRequestConfig bearerRequest(StorageConnection storage, String url, String provider) throws ProviderException {
    HttpRequestConfig config = new HttpRequestConfig(storage.getSettings(), storage.getLogger());
    config.setUrl(url);
    config.setProviderName(provider);
    config.setAccept("application/json");
    String token = StringUtil.defaultIfEmpty(storage.getProperty("token"),
        StringUtil.defaultIfEmpty(storage.getProperty("OAuthAccessToken"), storage.getConnectionProperty("OAuthAccessToken")));
    if (StringUtil.isEmpty(token)) {
      throw new ValidationException("An OAuth access token (OAuthAccessToken) is required to connect to " + provider
          + "; get one with the GetOAuthAccessToken operation.");
    }
    config.setAuthorization("Bearer " + token);
    return config;
  }

  /** GETs a JSON document from a storage's REST service and parses it. */
  public static Object getJson(StorageConnection storage, String url, String provider) throws ProviderException {
    HttpTransfer t = new HttpTransfer(bearerRequest(storage, url, provider));
    return PagedResponseReader.parseJson(call(storage, t, "GET"));
  }
}
