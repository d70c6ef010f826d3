package RenvaLin;

import java.util.LinkedHashMap;

/** The parts of a request a WebClient sends besides its URL: extra headers and a body. */
public class RequestData {
  private final LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
  private byte[] body;

  public LinkedHashMap<String, String> getHeaders() {
    return headers;
  }

  public void addHeader(String name, String value) {
    headers.put(name, value);
  }

  public byte[] getBody() {
    return body;
  }

  public void setBody(byte[] body) {
    this.body = body;
  }
}
