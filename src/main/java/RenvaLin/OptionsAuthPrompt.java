package RenvaLin;

/** Google sign-in: the authorization URL. (accounts.google.com, access_type offline for a refresh token). */
public class OptionsAuthPrompt extends OAuth2Handler {
  public OptionsAuthPrompt() {
    super(false);
  }

  @Override
  protected String providerName() {
    return "Google";
  }

  @Override
  protected String authorizationUrl(Connection2 context) {
    return StringUtil.defaultIfEmpty(setting(context, "OAuthAuthorizationURL"), "https://accounts.google.com/o/oauth2/auth");
  }

  @Override
  protected String tokenUrl(Connection2 context) {
    return StringUtil.defaultIfEmpty(setting(context, "OAuthAccessTokenURL"), "https://oauth2.googleapis.com/token");
  }

  @Override
  protected String defaultScope(Connection2 context) {
    return "https://www.googleapis.com/auth/drive https://www.googleapis.com/auth/devstorage.full_control";
  }

  @Override
  protected void prepare(TokenRequest request, Connection2 context) {
    if (!tokenMode) {
      request.setParam("access_type", StringUtil.defaultIfEmpty(context.getProperty("access_type"), "offline").toLowerCase());
    }
  }
}
