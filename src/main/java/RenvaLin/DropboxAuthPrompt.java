package RenvaLin;

/** Dropbox sign-in: the authorization URL (www.dropbox.com / api.dropboxapi.com). */
public class DropboxAuthPrompt extends OAuth2Handler {
  public DropboxAuthPrompt() {
    super(false);
  }

  protected DropboxAuthPrompt(boolean tokenMode) {
    super(tokenMode);
  }

  @Override
  protected String providerName() {
    return "Dropbox";
  }

  @Override
  protected String authorizationUrl(Connection2 context) {
    return StringUtil.defaultIfEmpty(setting(context, "OAuthAuthorizationURL"), "https://www.dropbox.com/oauth2/authorize");
  }

  @Override
  protected String tokenUrl(Connection2 context) {
    return StringUtil.defaultIfEmpty(setting(context, "OAuthAccessTokenURL"), "https://api.dropboxapi.com/oauth2/token");
  }

  @Override
  protected void prepare(TokenRequest request, Connection2 context) {
    request.setParam("token_access_type", "offline");
  }
}
