package RenvaLin;

/** Dropbox sign-in: the access token for the code (www.dropbox.com / api.dropboxapi.com). */
public class DropboxTokenHandler extends OAuth2Handler {
  public DropboxTokenHandler() {
    super(true);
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

  }
}
