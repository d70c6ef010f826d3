package RenvaLin;

/**
 * How a storage reaches its server: the request timeout and the proxy, read from the
 * settings of the request (Timeout in seconds, ProxyServer, ProxyPort).
 */
public class StorageProvider {
  private final int timeout;
  private final String proxyServer;
  private final int proxyPort;

  public StorageProvider(int timeout, String proxyServer, int proxyPort) {
    this.timeout = timeout;
    this.proxyServer = proxyServer;
    this.proxyPort = proxyPort;
  }

  public static StorageProvider create(AttributeReader settings) throws ProviderException {
    String t = settings == null ? null : settings.get("Timeout");
    int timeout = 60;
    if (!StringUtil.isEmpty(t)) {
      try {
        timeout = Integer.parseInt(t.trim());
      } catch (NumberFormatException e) {
        throw new ValidationException("The Timeout value '" + t + "' is not a number of seconds.");
      }
      if (timeout < 0) {
        throw new ValidationException("The Timeout value must not be negative.");
      }
    }
    String proxy = settings == null ? null : settings.get("ProxyServer");
    int port = settings == null ? 0 : StringUtil.toInt(settings.get("ProxyPort"), 80);
    return new StorageProvider(timeout, proxy, port);
  }

  /** Seconds to wait for a server; 0 waits without limit. */
  public int getTimeout() {
    return timeout;
  }

  /** The java.net proxy to use, or null for a direct connection. */
  public java.net.Proxy getProxy() {
    if (StringUtil.isEmpty(proxyServer)) {
      return null;
    }
    return new java.net.Proxy(java.net.Proxy.Type.HTTP, java.net.InetSocketAddress.createUnresolved(proxyServer, proxyPort));
  }
}
