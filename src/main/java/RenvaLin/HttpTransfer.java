package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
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

  /** The session state a downloaded body is written to. */
  public void setCallback(StorageContext callback) {
    this.callback = callback;
  }

  /** The body to send: byte[], String, an InputStream, or a StorageContext whose input is sent. */
  public void setBody(Object body) {
    this.uploadBody = body;
  }

  public void execute() throws ProviderException {
    cancelled = false;
    body = null;
    try {
      URL url = new URL(config.getUrl());
      Proxy proxy = StorageProvider.create(config.getSettings()).getProxy();
      HttpURLConnection c = (HttpURLConnection) (proxy == null ? url.openConnection() : url.openConnection(proxy));
      connection = c;
      c.setRequestMethod(config.getMethod());
      int millis = (int) Math.min(Integer.MAX_VALUE, config.getTimeout() * 1000L);
      c.setConnectTimeout(millis);
      c.setReadTimeout(millis);
      c.setInstanceFollowRedirects(true);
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

  private InputStream uploadStream() {
    Object b = uploadBody;
    if (b == null && config.getBody() != null) {
      b = config.getBody();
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
      config.getLogger().write(3, "HTTP", message);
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
