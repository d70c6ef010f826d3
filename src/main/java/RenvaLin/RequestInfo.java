package RenvaLin;

import java.util.LinkedHashMap;

/** What an HTTP request sends besides its URL and method: headers, body, timeout, and the charset its text is read in. */
public class RequestInfo {
  private String charset = "UTF-8";
  private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
  private byte[] body;
  private int timeout = 60;

  public String getCharset() {
    return charset;
  }

  public void setCharset(String charset) {
    this.charset = charset;
  }

  public LinkedHashMap<String, String> getHeaders() {
    return headers;
  }

  public byte[] getBody() {
    return body;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }

  private ProxySettings proxy;
  private final java.util.Vector<CookieEntry> cookies = new java.util.Vector<CookieEntry>();
  private TransferCallback callback;

  /** The HTTP proxy the request goes through; none when null or without a host. */
  public ProxySettings getProxy() {
    return proxy;
  }

  public void setProxy(ProxySettings proxy) {
    this.proxy = proxy;
  }

  /** The cookies sent with the request; the cookies a response sets are added here. */
  public java.util.Vector<CookieEntry> getCookies() {
    return cookies;
  }

  /** Adds a cookie, replacing one of the same name, domain and path. */
  public void addCookie(CookieEntry cookie) {
    if (cookie == null) {
      return;
    }
    cookies.remove(cookie);
    cookies.add(cookie);
  }

  /** Told of the steps of each exchange: start, status, headers, cookies, redirect, error, finish. */
  public TransferCallback getCallback() {
    return callback;
  }

  public void setCallback(TransferCallback callback) {
    this.callback = callback;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }
}
