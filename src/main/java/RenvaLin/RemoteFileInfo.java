package RenvaLin;

import java.net.URI;
import java.net.URISyntaxException;

/** The parts of a storage URI such as sftp://host:22/folder/book.xlsx. */
public class RemoteFileInfo {
  private final String scheme;
  private final String host;
  private final int port;
  private final String path;
  private final String user;

  public RemoteFileInfo(String uri) throws ProviderException {
    try {
      URI u = new URI(uri);
      this.scheme = u.getScheme() == null ? "" : u.getScheme();
      String h = u.getHost();
      int p = u.getPort();
      if (h == null && u.getRawAuthority() != null) {
        // host names with characters URI does not take as a server name
        String authority = u.getRawAuthority();
        int at = authority.lastIndexOf('@');
        h = at >= 0 ? authority.substring(at + 1) : authority;
        int colon = h.lastIndexOf(':');
        if (colon >= 0) {
          try {
            p = Integer.parseInt(h.substring(colon + 1));
          } catch (NumberFormatException nfe) {
            // nothing usable as a port after the colon
          }
        }
        h = colon >= 0 ? h.substring(0, colon) : h;
      }
      this.host = h == null ? "" : h;
      this.port = p;
      this.path = u.getRawPath() == null ? "" : u.getRawPath();
      this.user = u.getRawUserInfo();
    } catch (URISyntaxException e) {
      throw new ValidationException("The URI '" + uri + "' is not valid: " + e.getMessage());
    }
  }

  public String getScheme() {
    return scheme;
  }

  public String getHost() {
    return host;
  }

  /** The port, or -1 when the URI names none. */
  public int getPort() {
    return port;
  }

  /** The path, still URL-encoded. */
  public String getPath() {
    return path;
  }

  public String getUserInfo() {
    return user;
  }

  public String getFileName() {
    return FileEntry2.nameOf(StringUtil.urlDecode(path));
  }
}
