package RenvaLin;

/** Dropbox sign-in: a new access token for the refresh token (www.dropbox.com / api.dropboxapi.com). */
public class DropboxRefreshHandler extends DropboxAuthPrompt {
  public DropboxRefreshHandler() {
    super(true);
  }

  @Override
  protected void prepare(TokenRequest request, Connection2 context) {
    request.setGrantType("refresh_token");
  }
}
