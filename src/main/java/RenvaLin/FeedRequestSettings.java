package RenvaLin;

/**
 * How a remote feed is requested (RenderContext.requestSettings, by URL): credentials and auth
 * token, method and extra headers, timeout, its own proxy, SSL protocols, and whether a cached copy
 * may stand in when the server answers 304 Not Modified. -1 leaves a number at the client's default.
 */
public class FeedRequestSettings {
  public String user;
  public String password;
  public String authToken;
  public int authScheme = -1;
  public String method;
  public String headers;
  public long timeout = -1;
  public boolean useCache;
  public String proxyHost;
  public int proxyPort = 80;
  public int proxyAuthScheme = -1;
  public String proxyUser;
  public String proxyPassword;
  public int proxySsl = 0;
  public int sslProtocols = -1;
}
