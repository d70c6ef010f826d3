package RenvaLin;

/** Dropbox sign-in: the access token for the code (www.dropbox.com / api.dropboxapi.com). */
public class DropboxTokenHandler extends DropboxAuthPrompt {
  public DropboxTokenHandler() {
    super(true);
  }

  @Override
  protected void prepare(TokenRequest request, Connection2 context) {
  }
}
