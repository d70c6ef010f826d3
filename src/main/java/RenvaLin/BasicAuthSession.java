package RenvaLin;

import java.nio.charset.StandardCharsets;

/**
 * The sign-in session of an HTTP component: the credentials ("user:password") it answers a server's
 * Basic challenge with. An internal session belongs to another component and reports nothing itself.
 */
public class BasicAuthSession {
  private final Object owner;
  private final Object key;
  private boolean internalUse;
  private String credentials = "";

  public BasicAuthSession(Object owner, Object key) {
    this.owner = owner;
    this.key = key;
  }

  public void setInternalUse(boolean internalUse) {
    this.internalUse = internalUse;
  }

  public boolean isInternalUse() {
    return internalUse;
  }

  public void setCredentials(String credentials) {
    this.credentials = credentials == null ? "" : credentials;
  }

  public String getCredentials() {
    return credentials;
  }

  /** The Authorization value of the credentials, or "" without any. */
  public String getAuthorization() {
    return credentials.length() == 0 ? "" : "Basic "
        + java.util.Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
  }
}
