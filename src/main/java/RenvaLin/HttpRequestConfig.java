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
