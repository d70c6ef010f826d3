package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import java.util.List;
import java.util.Map;

/**
 * Sends one HTTP request as its HttpRequestConfig says. The response body goes to the
 * StorageContext set with setCallback (a download), or is kept for getResponse(). A status of
 * 400 and above fails with a ProviderException "HTTP protocol error. <status> <reason>"
 * named by the status; the body stays readable for ErrorMapper.
 */
public class HttpTransfer implements RequestClient {
  private final HttpRequestConfig config;
  private StorageContext callback;
  private Object uploadBody;
  private volatile HttpURLConnection connection;
  private volatile boolean cancelled;
  private int status;
  private String reason = "";
  private Map<String, List<String>> responseHeaders;
  private byte[] body;

  public HttpTransfer(HttpRequestConfig config) {
    this.config = config;
  }

  public HttpRequestConfig getConfig() {
    return config;
  }

  private final java.util.Hashtable<String, String> options = new java.util.Hashtable<String, String>();
  private boolean followRedirects = true;

  /**
   * A transfer set up call by call (config, setHeaders, download) instead of from a prepared
   * request. settings: the connection settings it honours (ProxyServer, ProxyPort, SSLServerCert,
   * Timeout), or null for none, when the JVM's proxy and trust settings apply; the owner names the
   * transfer in errors.
   */
  public HttpTransfer(AttributeReader settings, Object owner) {
    this(new HttpRequestConfig(settings, null));
    if (owner != null) {
      config.setProviderName(owner.getClass().getSimpleName());
    }
  }

  /**
   * "Name=value" sets an option of the transfer and returns ""; "Name" returns the option, or the
   * setting of that name. EncodeURL=true makes download percent-encode what a URL may not hold.
   */
  public String config(String setting) {
    int eq = setting.indexOf('=');
    if (eq < 0) {
      String v = options.get(setting.trim().toLowerCase());
      return v != null ? v : config.getSettings().get(setting.trim());
    }
    options.put(setting.substring(0, eq).trim().toLowerCase(), setting.substring(eq + 1).trim());
    return "";
  }

  /** 0: the response body goes to the callback (setCallback); 1: it is kept for getResponse(). */
  public void setTransferMode(int mode) {
    if (mode == 1) {
      callback = null;
    }
  }

  /** Request headers, "Name: value" lines. */
  public void setHeaders(String headers) {
    for (String line : headers.split("\\r?\\n")) {
      int colon = line.indexOf(':');
      if (colon > 0) {
        config.setHeader(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
    }
  }

  public void setFollowRedirects(boolean follow) {
    this.followRedirects = follow;
  }

  /**
   * The TLS implementation: 0 the managed one, 1 the platform's. Java has one, JSSE with the JVM's
   * trust settings (or SSLServerCert), which both name; the choice is kept as the option SSLProvider.
   */
  public void setSecurityProvider(int provider) {
    options.put("sslprovider", provider == 1 ? "Platform" : "Managed");
  }

  /** GETs the URL; the body is then in getResponse() (or went to the callback). */
  public void download(String url) throws ProviderException {
    config.setMethod("GET");
    config.setUrl(StringUtil.toBoolean(options.get("encodeurl"), false) ? encodeUrl(url) : url);
    execute();
  }

  /** Percent-encodes (as UTF-8) the characters a URL may not hold; '%' and the URL's delimiters stay. */
  static String encodeUrl(String url) {
    StringBuilder sb = new StringBuilder();
    for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
      int c = b & 0xFF;
      if (c > 0x20 && c < 0x7F && "\"<>\\^`{|}".indexOf(c) < 0) {
        sb.append((char) c);
      } else {
        sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
            .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
      }
    }
    return sb.toString();
  }

  /** The session state a downloaded body is written to. */
  public void setCallback(StorageContext callback) {
    this.callback = callback;
  }

  private final java.util.Vector<String[]> fields = new java.util.Vector<String[]>();
  private final java.util.Hashtable<String, String> cookies = new java.util.Hashtable<String, String>();

  /**
   * A field of a form post: the fields go out as an application/x-www-form-urlencoded body (the
   * request's Content-Type is set to that unless it is a raw post, see HttpRequestConfig.setRawPost).
   */
  public void addField(String name, String value) {
    fields.add(new String[] { name, value == null ? "" : value });
  }

  /** The cookies the last response set (Set-Cookie), name to value; they are kept in the request's cookies too. */
  public java.util.Hashtable<String, String> getCookies() {
    return cookies;
  }

  /** The body to send: byte[], String, an InputStream, or a StorageContext whose input is sent. */
  public void setBody(Object body) {
    this.uploadBody = body;
  }

  public void execute() throws ProviderException {
    cancelled = false;
    body = null;
    try {
      HttpURLConnection c = open(new URL(config.getUrl()), config.getSettings());
      connection = c;
      c.setRequestMethod(config.getMethod());
      int millis = (int) Math.min(Integer.MAX_VALUE, config.getTimeout() * 1000L);
      c.setConnectTimeout(millis);
      c.setReadTimeout(millis);
      c.setInstanceFollowRedirects(followRedirects);
      if (!fields.isEmpty() && !config.isRawPost()) {
        config.setContentType("application/x-www-form-urlencoded");
      }
      for (Map.Entry<String, String> h : config.getHeaders().entrySet()) {
        c.setRequestProperty(h.getKey(), h.getValue());
      }
      InputStream upload = uploadStream();
      if (upload != null) {
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
          byte[] buf = new byte[65536];
          int n;
          while ((n = upload.read(buf)) > 0) {
            if (cancelled) {
              throw new AbortException("The upload was cancelled.");
            }
            out.write(buf, 0, n);
          }
        }
      }
      status = c.getResponseCode();
      reason = c.getResponseMessage() == null ? "" : c.getResponseMessage();
      responseHeaders = c.getHeaderFields();
      cookies.clear();
      for (Map.Entry<String, List<String>> h : responseHeaders.entrySet()) {
        if (h.getKey() != null && h.getKey().equalsIgnoreCase("Set-Cookie")) {
          for (String v : h.getValue()) {
            CookieEntry cookie = CookieEntry.parse(v);
            if (cookie != null) {
              cookies.put(cookie.getName(), cookie.getValue());
              config.addCookie(cookie);
            }
          }
        }
      }
      if (status >= 400) {
        InputStream err = c.getErrorStream();
        body = err == null ? new byte[0] : readAll(err, 1 << 20);
        log("HTTP " + config.getMethod() + " " + config.getUrl() + " -> " + status + " " + reason);
        throw new ProviderException(String.valueOf(status), "HTTP protocol error. " + status + " " + reason);
      }
      try (InputStream in = c.getInputStream()) {
        if (callback != null) {
          callback.beginTransfer();
          callback.copy(in);
          callback.complete();
        } else {
          body = readAll(in, config.getMaxSize());
        }
      }
      log("HTTP " + config.getMethod() + " " + config.getUrl() + " -> " + status);
    } catch (ProviderException e) {
      throw e;
    } catch (IOException e) {
      if (cancelled) {
        throw new ProviderException("500", "The transfer was aborted.", e);
      }
      throw new ProviderException("500", StringUtil.getMessage(e), e);
    } finally {
      HttpURLConnection c = connection;
      connection = null;
      if (c != null) {
        c.disconnect();
      }
    }
  }

  /**
   * Opens a connection to the URL through the proxy of the settings (ProxyServer, ProxyPort). With
   * SSLServerCert in the settings, a TLS server is accepted as ProviderBase.verifyCertificate decides,
   * whatever its host name.
   */
  static HttpURLConnection open(URL url, AttributeReader settings) throws IOException, ProviderException {
    Proxy proxy = StorageProvider.create(settings).getProxy();
    HttpURLConnection c = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
    String trusted = settings == null ? null : settings.get("SSLServerCert");
    if (c instanceof HttpsURLConnection && !StringUtil.isEmpty(trusted)) {
      Connection2 context = new Connection2(settings);
      try {
        decideTrust((HttpsURLConnection) c, (cert, problem) -> ProviderBase.verifyCertificate(context, cert.getEncoded(), problem == null)
            ? null : "The server certificate was not accepted (SSLServerCert).", true);
      } catch (GeneralSecurityException e) {
        throw new ProviderException("500", "The TLS settings could not be made: " + e.getMessage(), e);
      }
    }
    return c;
  }

  /** Whether to refuse a TLS server certificate that the trust store objects to (problem) or not (null): why, or null to accept it. */
  interface CertificateCheck {
    String refusal(X509Certificate cert, String problem) throws CertificateException;
  }

  /** Lets the check decide on each TLS server certificate of the connection; anyHost: the host name is not checked. */
  static void decideTrust(HttpsURLConnection c, CertificateCheck check, boolean anyHost) throws GeneralSecurityException {
    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tmf.init((KeyStore) null);
    X509TrustManager system = (X509TrustManager) tmf.getTrustManagers()[0];
    X509TrustManager decide = new X509TrustManager() {
      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        system.checkClientTrusted(chain, authType);
      }

      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        String problem = null;
        try {
          system.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
          problem = StringUtil.getMessage(e);
        }
        String refusal = check.refusal(chain[0], problem);
        if (refusal != null) {
          throw new CertificateException(refusal);
        }
      }

      public X509Certificate[] getAcceptedIssuers() {
        return system.getAcceptedIssuers();
      }
    };
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(null, new TrustManager[] { decide }, null);
    c.setSSLSocketFactory(tls.getSocketFactory());
    if (anyHost) {
      c.setHostnameVerifier((host, session) -> true);
    }
  }

  private InputStream uploadStream() {
    Object b = uploadBody;
    if (b == null && config.getBody() != null) {
      b = config.getBody();
    }
    if (b == null && !fields.isEmpty()) {
      StringBuilder form = new StringBuilder();
      for (String[] f : fields) {
        form.append(form.length() > 0 ? "&" : "").append(StringUtil.urlEncode(f[0], true)).append('=')
            .append(StringUtil.urlEncode(f[1], true));
      }
      b = form.toString();
    }
    if (b instanceof StorageContext) {
      return ((StorageContext) b).getInput();
    } else if (b instanceof InputStream) {
      return (InputStream) b;
    } else if (b instanceof byte[]) {
      return new java.io.ByteArrayInputStream((byte[]) b);
    } else if (b instanceof String) {
      return new java.io.ByteArrayInputStream(StringUtil.getBytes((String) b, "UTF-8"));
    }
    return null;
  }

  private static byte[] readAll(InputStream in, long max) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[65536];
    int n;
    while ((n = in.read(buf)) > 0) {
      if (max >= 0 && out.size() + n > max) {
        out.write(buf, 0, (int) Math.max(0, max - out.size()));
        break;
      }
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private void log(String message) {
    if (config.getLogger() != null) {
      config.getLogger().write(3, "HTTP", config.mask(message));
    }
  }

  public int getStatus() {
    return status;
  }

  public String getReason() {
    return reason;
  }

  public String getResponseHeader(String name) {
    if (responseHeaders == null) {
      return null;
    }
    for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
      if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
        return e.getValue().get(0);
      }
    }
    return null;
  }

  /** All headers of the last response, by name (null before a response). */
  public Map<String, List<String>> getResponseHeaders() {
    return responseHeaders;
  }

  /** The body of the last response, as sent (null when it went to the callback). */
  public byte[] getBody() {
    return body;
  }

  /** The body of the last response as text. */
  public String getResponse() {
    return body == null ? "" : new String(body, java.nio.charset.StandardCharsets.UTF_8);
  }

  @Override
  public String getProviderName() {
    return config.getProviderName();
  }

  @Override
  public HttpTransfer getLastResponse() {
    return this;
  }

  public void cancel() {
    cancelled = true;
    if (callback != null) {
      callback.cancel();
    }
    HttpURLConnection c = connection;
    if (c != null) {
      c.disconnect();
    }
  }

  public void close() {
    HttpURLConnection c = connection;
    connection = null;
    if (c != null) {
      c.disconnect();
    }
  }
}
