package RenvaLin;

/** Box sign-in: a new access token for the refresh token (account.box.com / api.box.com); OAuthAuthorizer gets the first token. */
public class CommonRefresher extends CommonConnector {
  public CommonRefresher() {
    super(true);
  }

  @Override
  protected void prepare(TokenRequest request, Connection2 context) {
    request.setGrantType("refresh_token");
  }
}
