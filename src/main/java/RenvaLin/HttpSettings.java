package RenvaLin;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The settings of the HTTP exchanges of a SOAP client (HttpConnection): besides what every
 * request sends (HttpRequestConfig), the sign-in (AuthScheme BASIC, DIGEST, PROPRIETARY, NONE,
 * NTLM, NEGOTIATE, FORM_BASED, SPONLINE with user, password and domain), the stream a request
 * body is read from, where the response goes (a stream, a local file) and connection limits.
 * Settings are also taken as "Name=Value" config strings (applySetting); names it does not
 * know are kept as they are, for the component that reads them.
 */
public class HttpSettings extends HttpRequestConfig {
  private String authScheme = "BASIC";
  private String user = "";
  private String password = "";
  private String domain = "";
  private boolean keepAlive = false;
  private int bufferSize = 65536;
  private int maxConnections = 1;
  private int maxRetries = 0;
  private InputStream inputStream;
  private OutputStream outputStream;
  private String localFile = "";

  public HttpSettings() {
    super(new AttributeReader(), null);
    setMethod("POST");
  }

  /**
   * Takes the HTTP settings of a connection string ("Name=Value;...", values may be in double
   * quotes) and the HTTP options of a request (ConfigValidator.getHttpOptions): proxy and
   * firewall options are kept in the settings, Timeout and UserAgent are applied.
   */
  public void init(String connectionString, AttributeReader options) throws ProviderException {
    for (String[] pair : parsePairs(connectionString)) {
      if (isHttpSetting(pair[0])) {
        applySetting(pair[0] + "=" + pair[1]);
      }
    }
    if (options != null) {
      for (String name : options.keys()) {
        applySetting(name + "=" + options.get(name));
      }
    }
  }

  private static boolean isHttpSetting(String name) {
    for (String n : ConfigValidator.HTTP_OPTIONS) {
      if (n.equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  /** The name=value pairs of a connection string. */
  static java.util.Vector<String[]> parsePairs(String s) {
    java.util.Vector<String[]> pairs = new java.util.Vector<String[]>();
    if (s == null) {
      return pairs;
    }
    int i = 0;
    while (i < s.length()) {
      int eq = s.indexOf('=', i);
      if (eq < 0) {
        break;
      }
      String name = s.substring(i, eq).trim();
      StringBuilder value = new StringBuilder();
      int j = eq + 1;
      if (j < s.length() && s.charAt(j) == '"') {
        j++;
        while (j < s.length()) {
          char c = s.charAt(j++);
          if (c == '"') {
            if (j < s.length() && s.charAt(j) == '"') {
              value.append('"');
              j++;
            } else {
              break;
            }
          } else {
            value.append(c);
          }
        }
        while (j < s.length() && s.charAt(j) != ';') {
          j++;
        }
      } else {
        while (j < s.length() && s.charAt(j) != ';') {
          value.append(s.charAt(j++));
        }
      }
      if (name.length() > 0) {
        pairs.add(new String[] { name, value.toString().trim() });
      }
      i = j + 1;
    }
    return pairs;
  }

  /**
   * Applies a config string "Name=Value", or answers "Name" with the current value. Known
   * names: URL, Timeout, ContentType, Accept, UserAgent, User, Password, Domain, AuthScheme,
   * KeepAlive, MaxRetries, MaxConnections, BufferSize, LocalFile, and the proxy and firewall
   * options; others are kept in the settings.
   */
  public String applySetting(String entry) throws ProviderException {
    OptionSet o = new OptionSet(entry);
    String n = o.getName();
    boolean q = o.isQuery();
    try {
      if (o.is("URL")) {
        if (q) return StringUtil.defaultIfEmpty(getUrl(), "");
        setUrl(o.getValue());
      } else if (o.is("Timeout")) {
        if (q) return String.valueOf(getTimeout());
        setTimeout(o.getInt());
      } else if (o.is("ContentType")) {
        if (q) return StringUtil.defaultIfEmpty(getContentType(), "");
        setContentType(o.getValue());
      } else if (o.is("Accept")) {
        if (q) return StringUtil.defaultIfEmpty(getHeader("Accept"), "");
        setAccept(o.getValue());
      } else if (o.is("UserAgent")) {
        if (q) return StringUtil.defaultIfEmpty(getHeader("User-Agent"), "");
        setUserAgent(o.getValue());
      } else if (o.is("User")) {
        if (q) return user;
        setUser(o.getValue());
      } else if (o.is("Password")) {
        if (q) return password;
        setPassword(o.getValue());
      } else if (o.is("Domain")) {
        if (q) return domain;
        setDomain(o.getValue());
      } else if (o.is("AuthScheme")) {
        if (q) return authScheme;
        setAuthScheme(o.getValue());
      } else if (o.is("KeepAlive")) {
        if (q) return String.valueOf(keepAlive);
        setKeepAlive(o.getBoolean());
      } else if (o.is("MaxRetries")) {
        if (q) return String.valueOf(maxRetries);
        maxRetries = o.getInt();
      } else if (o.is("MaxConnections")) {
        if (q) return String.valueOf(maxConnections);
        setMaxConnections(o.getInt());
      } else if (o.is("BufferSize")) {
        if (q) return String.valueOf(bufferSize);
        setBufferSize(o.getInt());
      } else if (o.is("LocalFile")) {
        if (q) return localFile;
        setLocalFile(o.getValue());
      } else {
        if (q) return StringUtil.defaultIfEmpty(getSettings().get(n), "");
        getSettings().set(n, o.getValue());
      }
    } catch (NumberFormatException e) {
      throw new ProviderException("ExecuteRequest", e.getMessage());
    }
    return "";
  }

  public String getContentType() {
    return getHeader("Content-Type");
  }

  public void setUserAgent(String value) {
    setHeader("User-Agent", StringUtil.isEmpty(value) ? null : value);
  }

  public String getAuthScheme() {
    return authScheme;
  }

  public void setAuthScheme(String scheme) {
    this.authScheme = StringUtil.isEmpty(scheme) ? "NONE" : scheme.toUpperCase();
  }

  public String getUser() {
    return user;
  }

  public void setUser(String user) {
    this.user = user == null ? "" : user;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password == null ? "" : password;
  }

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain == null ? "" : domain;
  }

  public boolean isKeepAlive() {
    return keepAlive;
  }

  public void setKeepAlive(boolean keepAlive) {
    this.keepAlive = keepAlive;
  }

  public int getBufferSize() {
    return bufferSize;
  }

  public void setBufferSize(int size) throws ProviderException {
    if (size <= 0) {
      throw new ProviderException("ExecuteRequest", "The buffer size must be greater than 0.");
    }
    this.bufferSize = size;
  }

  public int getMaxConnections() {
    return maxConnections;
  }

  public void setMaxConnections(int n) {
    this.maxConnections = Math.max(1, n);
  }

  public int getMaxRetries() {
    return maxRetries;
  }

  /** A stream the request body is read from when no body is set. */
  public InputStream getInputStream() {
    return inputStream;
  }

  public void setInputStream(InputStream inputStream) {
    this.inputStream = inputStream;
  }

  /** A stream the response body is copied to as it arrives. */
  public OutputStream getOutputStream() {
    return outputStream;
  }

  public void setOutputStream(OutputStream outputStream) {
    this.outputStream = outputStream;
  }

  /** A file the response body is written to ("" for none). */
  public String getLocalFile() {
    return localFile;
  }

  public void setLocalFile(String localFile) {
    this.localFile = localFile == null ? "" : localFile;
  }
}
