package RenvaLin;

/** GetOAuthAuthorizationURL for a service without its own sign-in: the OAuthAuthorizationURL of the connection. */
public class AuthorizationUrlOperation extends OAuth2Handler {
  public AuthorizationUrlOperation() {
    super(false);
  }
}
