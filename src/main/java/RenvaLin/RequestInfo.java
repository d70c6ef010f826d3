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

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }
}
