package RenvaLin;

/** Box sign-in: the authorization URL (account.box.com / api.box.com); OAuthAuthorizer gets the first token. */
public class CommonConnector extends OAuth2Handler {
  public CommonConnector() {
    super(false);
  }

  protected CommonConnector(boolean tokenMode) {
    super(tokenMode);
  }

  @Override
  protected String providerName() {
    return "Box";
  }

  @Override
  protected String authorizationUrl(Connection2 context) {
    return StringUtil.defaultIfEmpty(setting(context, "OAuthAuthorizationURL"), "https://account.box.com/api/oauth2/authorize");
  }

  @Override
  protected String tokenUrl(Connection2 context) {
    return StringUtil.defaultIfEmpty(setting(context, "OAuthAccessTokenURL"), "https://api.box.com/oauth2/token");
  }

  @Override
  protected void prepare(TokenRequest request, Connection2 context) {

  }
}
