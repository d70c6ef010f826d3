/*
 * Holds four OAuth string values, each in its own BufferList, with getters and setters that pass
 * strings straight through.
 */
package RenvaLin;

public class OAuthCredentials implements Cloneable {
  private BufferList clientId = new BufferList();
  private BufferList clientSecret = new BufferList();
  private BufferList accessToken = new BufferList();
  private BufferList refreshToken = new BufferList();

  public String getClientId() {
    return clientId.get();
  }

  public void setClientId(String value) {
    clientId.set(value);
  }

  public String getClientSecret() {
    return clientSecret.get();
  }

  public void setClientSecret(String value) {
    clientSecret.set(value);
  }

  public String getAccessToken() {
    return accessToken.get();
  }

  public void setAccessToken(String value) {
    accessToken.set(value);
  }

  public String getRefreshToken() {
    return refreshToken.get();
  }

  public void setRefreshToken(String value) {
    refreshToken.set(value);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // super.clone copies field references, so each BufferList is rebuilt from its current string.
    // Without that, the copy and the original would share holders, and a setter on one would
    // change the other.
    OAuthCredentials copy = (OAuthCredentials) super.clone();
    copy.clientId = new BufferList(clientId.get());
    copy.clientSecret = new BufferList(clientSecret.get());
    copy.accessToken = new BufferList(accessToken.get());
    copy.refreshToken = new BufferList(refreshToken.get());
    return copy;
  }
}
