package RenvaLin;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Runs the HTTP exchanges of a SOAP client with its HttpSettings and tells its listener of
 * them: the status, each header and cookie, and the response body in pieces (onTransfer,
 * direction 1), which also goes to the settings' local file when one is set. A response with
 * an error status whose body holds an error at one of the settings' error paths (a SOAP fault)
 * fails with that error; otherwise it fails with "HTTP protocol error. <status> <reason>".
 */
public class HttpConnection extends HttpTransfer {
  private final HttpSettings settings;
  private HttpEventListener listener;
  private byte[] postData;
  private boolean connected;

  public HttpConnection(HttpSettings settings) throws ProviderException {
    super(settings);
    this.settings = settings;
  }

  public void setListener(HttpEventListener listener) {
    this.listener = listener;
  }

  /** The body of the next request. */
  public void setPostData(byte[] data) throws ProviderException {
    this.postData = data;
    setBody(data);
  }

  /** The body of the request, as text. */
  public String getPostDataString() {
    return postData == null ? "" : new String(postData, StandardCharsets.UTF_8);
  }

  public String getContentType() {
    return StringUtil.defaultIfEmpty(getResponseHeader("Content-Type"), "");
  }

  public int getStatusCode() {
    return getStatus();
  }

  public boolean isConnected() {
    return connected;
  }

  /** Exchanges are made one connection each; connect only marks the component connected. */
  public void connect() {
    connected = true;
    if (listener != null) {
      listener.onConnected(0, "Connected");
    }
  }

  public void disconnect() {
    close();
    if (connected && listener != null) {
      listener.onDisconnected(0, "Disconnected");
    }
    connected = false;
  }

  /** Sends a request with the method ("get", "post"...) and reads its response. */
  public void execute(String method) throws ProviderException {
    settings.setMethod(method);
    String scheme = settings.getAuthScheme();
    if (scheme.equals("BASIC") && settings.getUser().length() > 0) {
      String user = settings.getDomain().length() > 0 ? settings.getDomain() + "\\" + settings.getUser() : settings.getUser();
      settings.setAuthorization("Basic " + java.util.Base64.getEncoder().encodeToString(
          (user + ":" + settings.getPassword()).getBytes(StandardCharsets.UTF_8)));
    }
    if (postData == null && settings.getInputStream() != null) {
      setBody(settings.getInputStream());
    }
    if (listener != null) {
      listener.onStartTransfer(0);
      listener.onLog(2, settings.getMethod() + " " + settings.getUrl(), "Info");
    }
    ProviderException failure = null;
    try {
      super.execute();
    } catch (ProviderException e) {
      failure = e;
    }
    if (listener != null) {
      listener.onEndTransfer(0);
    }
    if (getStatus() == 0 || getResponseHeaders() == null) {
      if (listener != null && failure != null) {
        listener.onError(500, StringUtil.getMessage(failure));
      }
      throw failure != null ? failure : new ProviderException("500", "No response from " + settings.getUrl());
    }
    report();
    if (failure != null) {
      SoapFaultParser fault = new SoapFaultParser(getContentType(), settings);
      fault.setLenient(true);
      fault.setInput(getResponse());
      String message = fault.getErrorMessage();
      if (listener != null) {
        listener.onError(getStatus(), StringUtil.isEmpty(message) ? StringUtil.getMessage(failure) : message);
      }
      if (!StringUtil.isEmpty(message)) {
        String code = fault.getErrorCode();
        throw new ProviderException(StringUtil.isEmpty(code) ? String.valueOf(getStatus()) : code, message);
      }
      throw failure;
    }
  }

  private void report() throws ProviderException {
    if (listener != null) {
      listener.onStatus("HTTP/1.1", getStatus(), getReason());
      for (Map.Entry<String, List<String>> h : getResponseHeaders().entrySet()) {
        if (h.getKey() == null) {
          continue;
        }
        for (String v : h.getValue()) {
          listener.onHeader(h.getKey(), v);
          if (h.getKey().equalsIgnoreCase("Set-Cookie")) {
            CookieEntry c = CookieEntry.parse(v);
            if (c != null) {
              listener.onSetCookie(c.getName(), c.getValue(), c.getExpires(), c.getDomain(), c.getPath(), c.isSecure());
            }
          }
        }
      }
    }
    byte[] body = getBody() == null ? new byte[0] : getBody();
    if (!StringUtil.isEmpty(settings.getLocalFile())) {
      try (OutputStream out = new FileOutputStream(settings.getLocalFile())) {
        out.write(body);
      } catch (java.io.IOException e) {
        throw new ProviderException("500", "Could not write " + settings.getLocalFile() + ": " + e.getMessage(), e);
      }
    }
    if (listener != null) {
      listener.onStartTransfer(1);
      int step = Math.max(1, settings.getBufferSize());
      for (int off = 0; off < body.length; off += step) {
        int n = Math.min(step, body.length - off);
        byte[] piece = java.util.Arrays.copyOfRange(body, off, off + n);
        listener.onTransfer(1, off + n, (int) ((off + n) * 100L / body.length), piece);
      }
      listener.onEndTransfer(1);
    }
  }
}
