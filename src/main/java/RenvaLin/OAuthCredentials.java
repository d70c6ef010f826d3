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
    OAuthCredentials copy = (OAuthCredentials) super.clone();
    copy.clientId = copyOf(clientId);
    copy.clientSecret = copyOf(clientSecret);
    copy.accessToken = copyOf(accessToken);
    copy.refreshToken = copyOf(refreshToken);
    return copy;
  }

  private static BufferList copyOf(BufferList source) {
    BufferList result = new BufferList();
    result.set(source.get());
    return result;
  }
}
