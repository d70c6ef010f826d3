package RenvaLin;

import java.util.Hashtable;

/** An HTTP request a server serves: its path, headers and server variables (HTTPS "ON" or "OFF", ...); names are case-insensitive. */
public class ServiceInfo {
  private final String path;
  private final Hashtable<String, String> headers = new Hashtable<String, String>();
  private final Hashtable<String, String> variables = new Hashtable<String, String>();

  public ServiceInfo(String path) {
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public void setHeader(String name, String value) {
    headers.put(name.toLowerCase(), value);
  }

  /** The request header, or null. */
  public String getHeader(String name) {
    return headers.get(name.toLowerCase());
  }

  public void setServerVariable(String name, String value) {
    variables.put(name.toLowerCase(), value);
  }

  /** The server variable, or null. */
  public String getServerVariable(String name) {
    return variables.get(name.toLowerCase());
  }
}
