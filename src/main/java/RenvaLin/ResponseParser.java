package RenvaLin;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Runs an HTTP request and reads its response as events for a ResponseListener: the status
 * line, each header, then the body in pieces (onData type 1). A 401 fails with
 * HttpAuthException, other statuses of 400 and above with HttpErrorException.
 */
public class ResponseParser {
  private final RequestInfo request;
  private ResponseListener listener;
  private String url;
  private int status;
  private volatile HttpURLConnection connection;
  private volatile boolean stopped;

  public ResponseParser(RequestInfo request) {
    this.request = request == null ? new RequestInfo() : request;
  }

  public void setListener(ResponseListener listener) {
    this.listener = listener;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public int getStatus() {
    return status;
  }

  /**
   * Sends the request with the given method and reads the response. The request's callback,
   * if any, hears of the start, the status, each header and cookie, a redirect, an error and
   * the finish.
   */
  public void parse(String method) throws Exception {
    TransferCallback callback = request.getCallback();
    if (callback != null) {
      callback.onStart();
    }
    try {
      exchange(method);
    } catch (Exception e) {
      if (callback != null) {
        callback.onError(StringUtil.getMessage(e));
      }
      throw e;
    } finally {
      if (callback != null) {
        callback.onFinish();
      }
    }
  }

  private void exchange(String method) throws Exception {
    stopped = false;
    HttpURLConnection c = openConnection(new URL(url != null ? url : ((HttpRequestConfig) request).getUrl()));
    connection = c;
    c.setRequestMethod(method);
    int millis = (int) Math.min(Integer.MAX_VALUE, request.getTimeout() * 1000L);
    c.setConnectTimeout(millis);
    c.setReadTimeout(millis);
    for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
      c.setRequestProperty(h.getKey(), h.getValue());
    }
    String cookies = cookieHeader(c.getURL());
    if (cookies.length() > 0) {
      c.setRequestProperty("Cookie", cookies);
    }
    if (request.getBody() != null) {
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) {
        out.write(request.getBody());
      }
    }
    status = c.getResponseCode();
    String reason = StringUtil.defaultIfEmpty(c.getResponseMessage(), "");
    TransferCallback callback = request.getCallback();
    if (callback != null) {
      callback.onStatus(status, reason);
      if (!c.getURL().toString().equals(url != null ? url : ((HttpRequestConfig) request).getUrl())) {
        callback.onRedirect(c.getURL().toString());
      }
    }
    for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
      if (h.getKey() == null) {
        continue;
      }
      for (String v : h.getValue()) {
        if (callback != null) {
          callback.onHeader(h.getKey() + ": " + v);
        }
        if (h.getKey().equalsIgnoreCase("Set-Cookie")) {
          request.addCookie(CookieEntry.parse(v));
          if (callback != null) {
            callback.onCookie(v);
          }
        }
      }
    }
    if (listener != null) {
      listener.onResponseLine("HTTP/1.1 " + status + " " + reason, status, reason);
      for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
        if (h.getKey() != null) {
          for (String v : h.getValue()) {
            listener.onHeader(h.getKey(), v);
          }
        }
      }
    }
    if (status == 401) {
      throw new HttpAuthException("401", "HTTP protocol error. 401 " + reason);
    }
    InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
    if (in != null) {
      try (InputStream i = in) {
        byte[] buf = new byte[8192];
        int n;
        int offset = 0;
        while (!stopped && (n = i.read(buf)) > 0) {
          if (listener != null) {
            listener.onData(1, 0L, offset, java.util.Arrays.copyOf(buf, n));
          }
          offset += n;
        }
      }
    }
    if (status >= 400) {
      throw new HttpErrorException(String.valueOf(status), "HTTP protocol error. " + status + " " + reason);
    }
  }

  /** Opens the connection, through the request's proxy when it names a host. */
  private HttpURLConnection openConnection(URL target) throws java.io.IOException {
    if (request instanceof HttpRequestConfig) {
      try {
        return HttpTransfer.open(target, ((HttpRequestConfig) request).getSettings());
      } catch (ProviderException e) {
        throw new java.io.IOException(e.getMessage(), e);
      }
    }
    ProxySettings p = request.getProxy();
    if (p == null || StringUtil.isEmpty(p.getHost())) {
      return (HttpURLConnection) target.openConnection();
    }
    java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress(p.getHost(), p.getPort()));
    HttpURLConnection c = (HttpURLConnection) target.openConnection(proxy);
    if (p.getScheme() == 2 && !StringUtil.isEmpty(p.getAuthorization())) {
      c.setRequestProperty("Proxy-Authorization", p.getAuthorization());
    } else if (p.getScheme() == 0 && !StringUtil.isEmpty(p.getUsername())) {
      c.setRequestProperty("Proxy-Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString(
          (p.getUsername() + ":" + p.getPassword()).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
    }
    return c;
  }

  /** The Cookie header for a URL: the request's cookies whose domain, path and secure flag fit it. */
  private String cookieHeader(URL target) {
    StringBuilder sb = new StringBuilder();
    String host = target.getHost().toLowerCase();
    String path = target.getPath().length() == 0 ? "/" : target.getPath();
    for (CookieEntry e : request.getCookies()) {
      String domain = StringUtil.defaultIfEmpty(e.getDomain(), "").toLowerCase();
      if (domain.startsWith(".")) {
        domain = domain.substring(1);
      }
      if (domain.length() > 0 && !host.equals(domain) && !host.endsWith("." + domain)) {
        continue;
      }
      if (!StringUtil.isEmpty(e.getPath()) && !path.startsWith(e.getPath())) {
        continue;
      }
      if (e.isSecure() && !"https".equalsIgnoreCase(target.getProtocol())) {
        continue;
      }
      if (sb.length() > 0) {
        sb.append("; ");
      }
      sb.append(e.getName()).append('=').append(e.getValue());
    }
    return sb.toString();
  }

  /** Ends the connection of the last request. */
  public void disconnect() {
    HttpURLConnection c = connection;
    connection = null;
    if (c != null) {
      c.disconnect();
    }
  }

  /** Stops reading the response. */
  public void stop() {
    stopped = true;
    disconnect();
  }
}
