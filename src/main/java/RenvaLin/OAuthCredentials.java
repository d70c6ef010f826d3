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
    return super.clone();
  }
}
