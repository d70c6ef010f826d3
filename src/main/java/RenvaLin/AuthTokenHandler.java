package RenvaLin;

/** OneDrive sign-in: the access token (see AuthUrlPrompt for the URL). */
public class AuthTokenHandler extends OAuthTokenHandler {
  @Override
  public void execute(Connection2 connection) throws ProviderException {
    handleToken(connection, new MicrosoftGraphSettings("AuthToken"));
  }
}
