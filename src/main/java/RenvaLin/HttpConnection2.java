package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * An HTTP client component configured by settings ("Name=value" through config): it sends one
 * request at a time (sendRequest) with its request type, authorization, other headers and post
 * data, and keeps the status line, headers, cookies and body of the response. When its owner is
 * an operation's context, the proxy and TLS settings of that context's connection apply (ProxyServer,
 * ProxyPort, SSLServerCert). A response status of 400 and above fails with a CompressionException
 * carrying the status, after the response is kept.
 */
public class HttpConnection2 {
  public static final int GET = 0;
  public static final int POST = 1;
  public static final int PUT = 2;
  public static final int DELETE = 3;
  public static final int HEAD = 4;

  protected final Object owner;
  protected final Object key;
  /** The body of the next request. */
  protected byte[] postData = new byte[0];
  /** The body of the last request as it was sent, or null when it had none. */
  protected byte[] requestData;
  /** The headers of the last request. */
  protected HeaderList requestHeaders = new HeaderList();
  private int requestType = GET;
  private String charset = "UTF-8";
  private String authorization = "";
  private String otherHeaders = "";
  private boolean internalUse;
  private boolean followRedirects = true;
  private int timeout = 60;
  private String userAgent = "";
  private String statusLine = "";
  private int statusCode;
  private final StringBuilder responseHeaders = new StringBuilder();
  private byte[] responseBody = new byte[0];
  private final Vector<CookieEntry> cookies = new Vector<CookieEntry>();

  /** The header lines of a request, in order. */
  public static class HeaderList {
    private final StringBuilder lines = new StringBuilder();

    public void add(String name, String value) {
      lines.append(name).append(": ").append(value).append("\r\n");
    }

    public byte[] toBytes() {
      return lines.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    @Override
    public String toString() {
      return lines.toString();
    }
  }

  public HttpConnection2(Object owner, Object key) {
    this.owner = owner;
    this.key = key;
  }

  /** An internal component (used by another one) writes nothing to its owner's log. */
  public void setInternalUse(boolean internalUse) {
    this.internalUse = internalUse;
  }

  /** "Name=value" sets a setting and returns ""; "Name" returns its value. */
  public String config(String setting) {
    return config(new OptionSet(setting));
  }

  /** FollowRedirects (0/1), Timeout (seconds), UserAgent; StatusCode and Charset can be read. */
  protected String config(OptionSet key) throws CompressionException {
    if (key.is("FollowRedirects")) {
      if (key.isQuery())
        return followRedirects ? "1" : "0";
      followRedirects = key.getBoolean();
    } else if (key.is("Timeout")) {
      if (key.isQuery())
        return "" + timeout;
      timeout = key.getInt();
    } else if (key.is("UserAgent")) {
      if (key.isQuery())
        return userAgent;
      userAgent = key.getValue();
    } else if (key.is("StatusCode") && key.isQuery()) {
      return "" + statusCode;
    } else if (key.is("Charset")) {
      if (key.isQuery())
        return charset;
      charset = key.getValue();
    } else {
      throw new CompressionException(602, "Unknown configuration setting: " + key.getName() + ".");
    }
    return "";
  }

  public void setPostData(byte[] data) {
    this.postData = data == null ? new byte[0] : data;
  }

  /** GET, POST, PUT, DELETE or HEAD (0 to 4). */
  public void setRequestType(int requestType) {
    this.requestType = requestType;
  }

  public void setCharset(String charset) {
    this.charset = charset;
  }

  public void setAuthorization(String authorization) {
    this.authorization = authorization == null ? "" : authorization;
  }

  /** Further request headers, "Name: value" lines. */
  public void setOtherHeaders(String otherHeaders) {
    this.otherHeaders = otherHeaders == null ? "" : otherHeaders;
  }

  private static final String[] METHODS = { "GET", "POST", "PUT", "DELETE", "HEAD" };

  /** Sends the request to the URL and keeps the response. */
  public void sendRequest(String url) throws CompressionException {
    statusLine = "";
    statusCode = 0;
    responseHeaders.setLength(0);
    responseBody = new byte[0];
    requestHeaders = new HeaderList();
    requestData = null;
    String method = requestType >= 0 && requestType < METHODS.length ? METHODS[requestType] : "GET";
    HttpURLConnection c = null;
    try {
      c = HttpTransfer.open(new URL(url), settings());
      c.setRequestMethod(method);
      c.setConnectTimeout(timeout * 1000);
      c.setReadTimeout(timeout * 1000);
      c.setInstanceFollowRedirects(followRedirects);
      if (authorization.length() > 0) {
        header(c, "Authorization", authorization);
      }
      if (userAgent.length() > 0) {
        header(c, "User-Agent", userAgent);
      }
      for (String line : otherHeaders.split("\\r?\\n")) {
        int colon = line.indexOf(':');
        if (colon > 0) {
          header(c, line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
      }
      boolean body = !method.equals("GET") && !method.equals("HEAD");
      if (body) {
        if (postData.length > 0 && !otherHeaders.toLowerCase().contains("content-type")) {
          header(c, "Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
        }
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
          out.write(postData);
        }
        requestData = postData;
      }
      statusCode = c.getResponseCode();
      statusLine = c.getHeaderField(0) == null ? "HTTP/1.1 " + statusCode : c.getHeaderField(0);
      for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
        if (h.getKey() == null) {
          continue;
        }
        for (String v : h.getValue()) {
          responseHeaders.append(h.getKey()).append(": ").append(v).append("\r\n");
          if (h.getKey().equalsIgnoreCase("Set-Cookie")) {
            CookieEntry cookie = CookieEntry.parse(v);
            if (cookie != null) {
              cookies.remove(cookie);
              cookies.add(cookie);
            }
          }
        }
      }
      InputStream in = statusCode >= 400 ? c.getErrorStream() : c.getInputStream();
      responseBody = in == null ? new byte[0] : readAll(in);
      log(method + " " + url + " -> " + statusLine);
      if (statusCode >= 400) {
        throw new CompressionException(statusCode, "HTTP protocol error. " + statusCode + " "
            + StringUtil.defaultIfEmpty(c.getResponseMessage(), "") + " " + new String(responseBody, Charset.forName("UTF-8")).trim());
      }
    } catch (IOException | ProviderException e) {
      throw new CompressionException(e, 500, StringUtil.getMessage(e));
    } finally {
      if (c != null) {
        c.disconnect();
      }
    }
  }

  private void header(HttpURLConnection c, String name, String value) {
    c.setRequestProperty(name, value);
    requestHeaders.add(name, value);
  }

  private static byte[] readAll(InputStream in) throws IOException {
    try (InputStream i = in) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      i.transferTo(out);
      return out.toByteArray();
    }
  }

  /** The HTTP settings of the owner's connection: proxy, timeout and SSLServerCert. */
  private AttributeReader settings() {
    return owner instanceof Connection2 ? ConfigValidator.getHttpOptions((Connection2) owner) : new AttributeReader();
  }

  private void log(String message) {
    if (!internalUse && owner instanceof Connection2 && ((Connection2) owner).getLogger() != null) {
      ((Connection2) owner).getLogger().write(3, "HTTP", message);
    }
  }

  /** The cookies the responses set, the latest of a name, domain and path kept. */
  public int getCookieCount() {
    return cookies.size();
  }

  public CookieEntry getCookie(int index) {
    return cookies.get(index);
  }

  public String getStatusLine() {
    return statusLine;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /** The response headers, "Name: value" lines. */
  public String getResponseHeaders() {
    return responseHeaders.toString();
  }

  public byte[] getResponseBody() {
    return responseBody;
  }
}
