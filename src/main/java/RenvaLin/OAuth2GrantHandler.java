package RenvaLin;

/** The token step of a generic OAuth 2.0 service (see OAuth2Handler); with a refresh grant it renews the token. */
public class OAuth2GrantHandler extends OAuth2Handler {
  public OAuth2GrantHandler(boolean tokenMode) {
    super(tokenMode);
  }
}
