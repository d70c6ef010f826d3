package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A small HTTP client component: start() sends a GET (a POST when the request has a body) to
 * the url with the settings made by its setters, keeps the response text and headers
 * (getEntries), and reports to its event sink (onBeginTxn, onMessage with the status, onEnd).
 */
public class WebClient {
  /** While true the owner sets defaults and no request may run. */
  public boolean configuring;
  private final ChangeEventSink events;
  private final Object owner;
  private String url;
  private String user = "";
  private String realm = "";
  private String agent = "";
  private String header = "";
  private String query = "";
  private String title = "";
  private String format = "";
  private String defaultText = "";
  private String localHost = "";
  private int localPort;
  private boolean keepAlive;
  private boolean transparent;
  private int proxyOption;
  private int timeout = 60;
  private RequestData request = new RequestData();
  private ProxySettings proxy = new ProxySettings();
  private final Vector<ProxySettings> proxies = new Vector<ProxySettings>();
  private final Vector<StoredCertificate> certificates = new Vector<StoredCertificate>();
  private StoredCertificate certificate;
  private final Auth auth = new Auth();
  private final Vector<ParserState> entries = new Vector<ParserState>();
  private String responseText = "";

  /** How the client signs in: type 0 BASIC, 1 DIGEST, 2 PROPRIETARY (value is the Authorization header), 3 NONE, 4 NTLM, 5 NEGOTIATE. */
  public static class Auth {
    private int type;
    private String value = "";
    private int limit;
    private String label = "";

    public void setType(int type) {
      this.type = type;
    }

    public int getType() {
      return type;
    }

    public void setValue(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    public void setLimit(int limit) {
      this.limit = limit;
    }

    public void setLabel(String label) {
      this.label = label;
    }
  }

  public WebClient(ChangeEventSink events, Object owner) {
    this.events = events;
    this.owner = owner;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setRealm(String realm) {
    this.realm = realm;
  }

  public void setAgent(String agent) {
    this.agent = agent;
  }

  /** Extra request headers, "Name: value" lines. */
  public void setHeader(String header) {
    this.header = header;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public void setDefaultText(String defaultText) {
    this.defaultText = defaultText;
  }

  public void setLocalHost(String localHost) {
    this.localHost = localHost;
  }

  public void setLocalPort(int localPort) {
    this.localPort = localPort;
  }

  public void setKeepAlive(boolean keepAlive) {
    this.keepAlive = keepAlive;
  }

  public void setTransparent(boolean transparent) {
    this.transparent = transparent;
  }

  public void setProxyOption(int proxyOption) {
    this.proxyOption = proxyOption;
  }

  public void setTimeout(int timeout) {
    if (timeout < 0) {
      throw new CompressionException(202, "Timeout must not be negative.");
    }
    this.timeout = timeout;
  }

  public void setRequest(RequestData request) {
    this.request = request == null ? new RequestData() : request;
  }

  public ProxySettings getProxy() {
    return proxy;
  }

  public void addProxy(ProxySettings p) {
    proxies.add(p);
    proxy = p;
  }

  public Auth getAuth() {
    return auth;
  }

  public void addCertificate(StoredCertificate c) {
    certificates.add(c);
  }

  public void setCertificate(StoredCertificate c) {
    certificate = c;
  }

  /** The response headers of the last request. */
  public Vector<ParserState> getEntries() {
    return entries;
  }

  public String getResponseText() {
    return responseText;
  }

  /** The address of a host name. */
  public String lookup(String host) {
    try {
      return InetAddress.getByName(host).getHostAddress();
    } catch (Exception e) {
      throw new CompressionException(e, 301, "The host '" + host + "' could not be found.");
    }
  }

  public void clear() {
    entries.clear();
    responseText = "";
  }

  public void start() {
    if (configuring) {
      throw new CompressionException(101, "The client is being configured.");
    }
    if (StringUtil.isEmpty(url)) {
      throw new CompressionException(102, "No URL was given.");
    }
    clear();
    try {
      String target = url + (StringUtil.isEmpty(query) ? "" : (url.contains("?") ? "&" : "?") + query);
      java.net.Proxy p = StringUtil.isEmpty(proxy.getHost()) ? java.net.Proxy.NO_PROXY
          : new java.net.Proxy(java.net.Proxy.Type.HTTP, java.net.InetSocketAddress.createUnresolved(proxy.getHost(), proxy.getPort()));
      HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection(p);
      c.setConnectTimeout(timeout * 1000);
      c.setReadTimeout(timeout * 1000);
      c.setRequestProperty("Connection", keepAlive ? "keep-alive" : "close");
      if (!StringUtil.isEmpty(agent)) {
        c.setRequestProperty("User-Agent", agent);
      }
      if (auth.getType() == 2 && !StringUtil.isEmpty(auth.getValue())) {
        c.setRequestProperty("Authorization", auth.getValue());
      } else if (auth.getType() == 0 && !StringUtil.isEmpty(user)) {
        c.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(StringUtil.getBytes(user + ":" + realm, "UTF-8")));
      }
      for (String line : StringUtil.split(header, true, "\n", true)) {
        int colon = line.indexOf(':');
        if (colon > 0) {
          c.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
      }
      for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
        c.setRequestProperty(h.getKey(), h.getValue());
      }
      if (events != null) {
        events.onBeginTxn(0);
      }
      if (request.getBody() != null) {
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
          out.write(request.getBody());
        }
      }
      int status = c.getResponseCode();
      long now = System.currentTimeMillis();
      for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
        if (h.getKey() == null) {
          continue;
        }
        for (String v : h.getValue()) {
          ParserState e = new ParserState();
          e.setName(h.getKey());
          e.setValue(v);
          e.setTimestamp(now);
          e.setDescription(status + " " + StringUtil.defaultIfEmpty(c.getResponseMessage(), ""));
          entries.add(e);
        }
      }
      InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      if (in != null) {
        try (InputStream i = in) {
          i.transferTo(body);
        }
      }
      responseText = body.size() == 0 ? defaultText : body.toString("UTF-8");
      if (events != null) {
        events.onMessage(status, c.getResponseMessage());
        events.onEnd(status);
      }
      if (status >= 400) {
        throw new CompressionException(status, "HTTP protocol error. " + status + " " + c.getResponseMessage());
      }
    } catch (CompressionException e) {
      throw e;
    } catch (Exception e) {
      throw new CompressionException(e, 500, StringUtil.getMessage(e));
    }
  }

  public void dispose() {
    clear();
    certificates.clear();
    proxies.clear();
  }
}
