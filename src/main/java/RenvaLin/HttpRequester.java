package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * An HTTP client for fetching feeds (java.net.HttpURLConnection): credentials (basic), method,
 * extra headers ("Name: value" lines), a timeout in seconds, an HTTP proxy (server, port, basic
 * credentials, or the system's with auto-detect) or a proxy-based firewall (1 tunnel, 2 SOCKS4,
 * 3 SOCKS5), redirects (0 never, 1 always, 2 same scheme) and config settings (useragent,
 * encoding). It reports the status of each answer to its logger (logNamed("status", code, text));
 * a status of 300 and above fails with a TransferException.
 */
public class HttpRequester {
  private final TransferLogger logger;
  private final Hashtable<String, String> settings = new Hashtable<String, String>();
  private long timeout = -1;
  private String user;
  private String password;
  private int authScheme = 0;
  private String method;
  private String headers = "";
  private String contentType;
  private byte[] postData;
  private String proxyServer;
  private int proxyPort = 80;
  private int proxyAuthScheme = 0;
  private String proxyUser;
  private String proxyPassword;
  private int proxySsl;
  private boolean proxyAutoDetect;
  private String firewallHost;
  private int firewallPort;
  private int firewallType;
  private String firewallUser;
  private String firewallPassword;
  private boolean firewallAutoDetect;
  private int followRedirects = 0;
  private int securityMode;
  private String responseHeaders = "";
  private byte[] transferred = new byte[0];

  public HttpRequester(TransferLogger logger) {
    this.logger = logger;
  }

  /** Sets a setting ("name=value") or, given a name alone, returns its value ("" when unset). */
  public String config(String setting) {
    int eq = setting.indexOf('=');
    if (eq < 0) {
      String v = settings.get(setting.toLowerCase());
      return v == null ? "" : v;
    }
    settings.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1));
    return "";
  }

  public void setTimeout(long seconds) {
    this.timeout = seconds;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setAuthScheme(int scheme) {
    this.authScheme = scheme;
  }

  public void setHttpMethod(String method) {
    this.method = method;
  }

  public void setHeaders(String headers) {
    this.headers = headers == null ? "" : headers;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public void setPostData(byte[] data) {
    this.postData = data;
  }

  public void setProxyServer(String host) {
    this.proxyServer = host;
  }

  public void setProxyPort(int port) {
    this.proxyPort = port;
  }

  public void setProxyAuthScheme(int scheme) {
    this.proxyAuthScheme = scheme;
  }

  public void setProxyUser(String user) {
    this.proxyUser = user;
  }

  public void setProxyPassword(String password) {
    this.proxyPassword = password;
  }

  public void setProxySsl(int mode) {
    this.proxySsl = mode;
  }

  public void setProxyAutoDetect(boolean autoDetect) {
    this.proxyAutoDetect = autoDetect;
  }

  public void setFirewallAutoDetect(boolean autoDetect) {
    this.firewallAutoDetect = autoDetect;
  }

  public void setFirewallHost(String host) {
    this.firewallHost = host;
  }

  public void setFirewallPort(int port) {
    this.firewallPort = port;
  }

  public void setFirewallType(int type) {
    this.firewallType = type;
  }

  public void setFirewallUser(String user) {
    this.firewallUser = user;
  }

  public void setFirewallPassword(String password) {
    this.firewallPassword = password;
  }

  public void setFollowRedirects(int mode) {
    this.followRedirects = mode;
  }

  public void setSecurityMode(int mode) {
    this.securityMode = mode;
  }

  /** The headers of the last answer, one "Name: value" a line. */
  public String getHeaders() {
    return responseHeaders;
  }

  /** The body of the last answer. */
  public byte[] getTransferredData() {
    return transferred;
  }

  public void get(String url) throws TransferException {
    transfer(url, method == null ? "GET" : method, null);
  }

  public void post(String url) throws TransferException {
    transfer(url, method == null ? "POST" : method, postData == null ? new byte[0] : postData);
  }

  private Proxy proxy(URI uri) {
    if (proxyAutoDetect || firewallAutoDetect) {
      List<Proxy> proxies = ProxySelector.getDefault().select(uri);
      return proxies.isEmpty() ? Proxy.NO_PROXY : proxies.get(0);
    }
    if (firewallType >= 1 && !StringUtil.isEmpty(firewallHost)) {
      Proxy.Type type = firewallType == 1 ? Proxy.Type.HTTP : Proxy.Type.SOCKS;
      int port = firewallPort > 0 ? firewallPort : firewallType == 1 ? 80 : 1080;
      return new Proxy(type, new InetSocketAddress(firewallHost, port));
    }
    if (!StringUtil.isEmpty(proxyServer)) {
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, proxyPort));
    }
    return Proxy.NO_PROXY;
  }

  private void transfer(String url, String httpMethod, byte[] body) throws TransferException {
    transferred = new byte[0];
    responseHeaders = "";
    HttpURLConnection c = null;
    try {
      URI uri = new URI(url);
      URL u = uri.toURL();
      if (firewallType >= 2 && firewallUser != null) {
        final String fu = firewallUser;
        final String fp = firewallPassword == null ? "" : firewallPassword;
        Authenticator.setDefault(new Authenticator() {
          @Override
          protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(fu, fp.toCharArray());
          }
        });
      }
      c = (HttpURLConnection) u.openConnection(proxy(uri));
      c.setRequestMethod(httpMethod.toUpperCase());
      c.setInstanceFollowRedirects(followRedirects != 0);
      if (timeout > 0) {
        c.setConnectTimeout((int) (timeout * 1000));
        c.setReadTimeout((int) (timeout * 1000));
      }
      String agent = settings.get("useragent");
      if (!StringUtil.isEmpty(agent)) {
        c.setRequestProperty("User-Agent", agent);
      }
      if (user != null && authScheme <= 0) {
        String token = user + ":" + (password == null ? "" : password);
        c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
      }
      if (proxyUser != null && proxyAuthScheme == 0 && !StringUtil.isEmpty(proxyServer)) {
        String token = proxyUser + ":" + (proxyPassword == null ? "" : proxyPassword);
        c.setRequestProperty("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
      }
      for (String line : headers.split("\r?\n")) {
        int colon = line.indexOf(':');
        if (colon > 0) {
          c.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
      }
      if (body != null) {
        c.setDoOutput(true);
        if (contentType != null) {
          c.setRequestProperty("Content-Type", contentType);
        }
        try (OutputStream out = c.getOutputStream()) {
          out.write(body);
        }
      }
      int status = c.getResponseCode();
      StringBuilder h = new StringBuilder();
      for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
        if (e.getKey() != null) {
          for (String v : e.getValue()) {
            h.append(e.getKey()).append(": ").append(v).append("\r\n");
          }
        }
      }
      responseHeaders = h.toString();
      if (logger != null) {
        logger.logNamed("status", status, c.getResponseMessage());
      }
      InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
      if (in != null) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
          data.write(buf, 0, n);
        }
        in.close();
        transferred = data.toByteArray();
      }
      if (status >= 300) {
        throw new TransferException(status, status + " " + (c.getResponseMessage() == null ? "" : c.getResponseMessage()));
      }
    } catch (TransferException e) {
      throw e;
    } catch (IOException e) {
      throw new TransferException("Unable to reach " + url + ": " + ExceptionUtils.describe(e), e);
    } catch (Exception e) {
      throw new TransferException("Invalid request to " + url + ": " + ExceptionUtils.describe(e), e);
    } finally {
      if (c != null) {
        c.disconnect();
      }
    }
  }
}
