package RenvaLin;

import java.util.Hashtable;
import java.util.Map;

/**
 * What an HTTP request to a storage or sign-in service sends: method, URL, headers, body,
 * timeout, and where errors are found in the response (JSON paths), with the settings and
 * the log of the request it belongs to.
 */
public class HttpRequestConfig extends RequestInfo {
  private final AttributeReader settings;
  private final LogWriter logger;
  private String method = "GET";
  private String url;
  private long maxSize = -1L;
  private Hashtable errorPaths = new Hashtable();
  private String providerName = "";

  public HttpRequestConfig(AttributeReader settings, LogWriter logger) {
    this.settings = settings == null ? new AttributeReader() : settings;
    this.logger = logger;
    int t = 60;
    try {
      t = StorageProvider.create(this.settings).getTimeout();
    } catch (ProviderException ignored) {
    }
    setTimeout(t);
    String[] messagePaths = values(this.settings, "errormessagepath");
    String[] codePaths = values(this.settings, "errorcodepath");
    if (messagePaths.length > 0) {
      errorPaths.put("errormessagepath", messagePaths);
    }
    if (codePaths.length > 0) {
      errorPaths.put("errorcodepath", codePaths);
    }
  }

  private static String[] values(AttributeReader a, String name) {
    String[] v = new String[a.count(name)];
    for (int i = 0; i < v.length; i++) {
      v[i] = a.get(name, i);
    }
    return v;
  }

  public AttributeReader getSettings() {
    return settings;
  }

  public LogWriter getLogger() {
    return logger;
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method.toUpperCase();
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setAuthorization(String value) {
    setHeader("Authorization", value);
  }

  public void setContentType(String value) {
    setHeader("Content-Type", value);
  }

  public void setAccept(String value) {
    setHeader("Accept", value);
  }

  public void setHeader(String name, String value) {
    for (String existing : getHeaders().keySet()) {
      if (existing.equalsIgnoreCase(name)) {
        getHeaders().remove(existing);
        break;
      }
    }
    if (value != null) {
      getHeaders().put(name, value);
    }
  }

  /**
   * Sets the headers an attribute reader names: each attribute "header:Name" gives the header
   * Name (the way "param:name" attributes give extra parameters of a sign-in).
   */
  public void setHeaders(AttributeReader headers) {
    if (headers == null) {
      return;
    }
    for (String name : headers.keys()) {
      if (name.toLowerCase().startsWith("header:") && name.length() > 7 && headers.get(name) != null) {
        setHeader(name.substring(7), headers.get(name));
      }
    }
  }

  private boolean rawPost;

  /** A raw post keeps the Content-Type given for its body; otherwise a post of form fields is sent as a form. */
  public void setRawPost(boolean rawPost) {
    this.rawPost = rawPost;
  }

  public boolean isRawPost() {
    return rawPost;
  }

  private boolean maskSensitive;
  private String[] sensitiveParams = { "access_token", "refresh_token", "client_secret", "password", "code" };

  /** Whether the values of the sensitive parameters are masked in what the log shows of the request. */
  public void setMaskSensitive(boolean mask) {
    this.maskSensitive = mask;
  }

  /** The sensitive parameters, comma separated. */
  public void setSensitiveParams(String names) {
    this.sensitiveParams = StringUtil.split(names == null ? "" : names, true, ",", true);
  }

  /** A text for the log (a URL, a body) with the values of the sensitive parameters masked when masking is on. */
  public String mask(String text) {
    if (!maskSensitive || text == null) {
      return text;
    }
    for (String p : sensitiveParams) {
      text = text.replaceAll("(?i)(\\b" + java.util.regex.Pattern.quote(p) + "\"?\\s*[=:]\\s*\"?)[^&\",}\\s]+", "$1********");
    }
    return text;
  }

  public String getHeader(String name) {
    for (Map.Entry<String, String> e : getHeaders().entrySet()) {
      if (e.getKey().equalsIgnoreCase(name)) {
        return e.getValue();
      }
    }
    return null;
  }

  public void setBody(String body) {
    setBody(body == null ? null : StringUtil.getBytes(body, "UTF-8"));
  }

  /** The most bytes of a response body that are kept in memory (below 0 without limit). */
  public long getMaxSize() {
    return maxSize;
  }

  public void setMaxSize(long maxSize) {
    this.maxSize = maxSize;
  }

  /** errormessagepath / errorcodepath: String[] of JSON paths (/json/error/message) of the error in a response. */
  public void setErrorPaths(Hashtable paths) {
    this.errorPaths = paths == null ? new Hashtable() : paths;
  }

  /** The JSON path of the error message in a response (a single errormessagepath). */
  public void setErrorMessagePath(String path) {
    errorPaths.put("errormessagepath", new String[] { path });
  }

  /** The JSON path of the error code in a response (a single errorcodepath). */
  public void setErrorCodePath(String path) {
    errorPaths.put("errorcodepath", new String[] { path });
  }

  public Hashtable getErrorPaths() {
    return errorPaths;
  }

  public String getProviderName() {
    return providerName;
  }

  public void setProviderName(String providerName) {
    this.providerName = providerName;
  }
}
