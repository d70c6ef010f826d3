package RenvaLin;

/**
 * The proxy remote feeds are fetched through, as the connection properties give it (text):
 * proxyType null or "http" for an HTTP proxy (ProxyServer, ProxyPort, ProxyUser, ProxyPassword,
 * ProxyAuthScheme, ProxySSLType, ProxyAutoDetect), or the firewall's protocol (TUNNEL, SOCKS4,
 * SOCKS5) for a proxy-based firewall (FirewallServer, FirewallPort, FirewallUser, FirewallPassword).
 */
public class ProxySettings2 {
  public String autoDetect;
  public String host;
  public String port;
  public String user;
  public String password;
  public String authScheme;
  public String sslMode;
  public String proxyType;

  /** The proxy settings of the connection's properties (none set: all null). */
  public static ProxySettings2 fromConnection(ConnectionBase connection) {
    ProxySettings2 p = new ProxySettings2();
    String firewall = connection.get("FirewallType");
    if (!StringUtil.isEmpty(firewall) && !firewall.equalsIgnoreCase("NONE")) {
      p.proxyType = firewall;
      p.host = empty(connection.get("FirewallServer"));
      p.port = empty(connection.get("FirewallPort"));
      p.user = empty(connection.get("FirewallUser"));
      p.password = empty(connection.get("FirewallPassword"));
      return p;
    }
    p.autoDetect = empty(connection.get("ProxyAutoDetect"));
    p.host = empty(connection.get("ProxyServer"));
    p.port = p.host == null ? null : empty(connection.get("ProxyPort"));
    p.user = empty(connection.get("ProxyUser"));
    p.password = empty(connection.get("ProxyPassword"));
    p.authScheme = p.host == null ? null : empty(connection.get("ProxyAuthScheme"));
    p.sslMode = p.host == null ? null : empty(connection.get("ProxySSLType"));
    return p;
  }

  private static String empty(String s) {
    return StringUtil.isEmpty(s) ? null : s;
  }
}
