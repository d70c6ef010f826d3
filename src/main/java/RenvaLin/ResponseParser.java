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

  /** Sends the request with the given method and reads the response. */
  public void parse(String method) throws Exception {
    stopped = false;
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    connection = c;
    c.setRequestMethod(method);
    int millis = (int) Math.min(Integer.MAX_VALUE, request.getTimeout() * 1000L);
    c.setConnectTimeout(millis);
    c.setReadTimeout(millis);
    for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
      c.setRequestProperty(h.getKey(), h.getValue());
    }
    if (request.getBody() != null) {
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream()) {
        out.write(request.getBody());
      }
    }
    status = c.getResponseCode();
    String reason = StringUtil.defaultIfEmpty(c.getResponseMessage(), "");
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

  /** Ends the connection of the last request. */
  public void pause() {
    HttpURLConnection c = connection;
    connection = null;
    if (c != null) {
      c.disconnect();
    }
  }

  /** Stops reading the response. */
  public void stop() {
    stopped = true;
    pause();
  }
}
