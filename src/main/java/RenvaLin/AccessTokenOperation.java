package RenvaLin;

/** GetOAuthAccessToken for a service without its own sign-in: the OAuthAccessTokenURL of the connection. */
public class AccessTokenOperation extends OAuth2Handler {
  public AccessTokenOperation() {
    super(true);
  }
}
