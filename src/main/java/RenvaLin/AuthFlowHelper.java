package RenvaLin;

/**
 * Runs the token step of a sign-in. In WEB mode (0) the authorization code or refresh token
 * of the input is exchanged; in APP mode (1) the same, the code being the one the user got
 * from the authorization URL (the driver does not open a browser itself).
 */
public class AuthFlowHelper {

  public static void runFlow(TokenRequest request, Connection2 context, boolean required, int mode) throws ProviderException {
    if (StringUtil.isEmpty(request.getCode()) && !StringUtil.isEmpty(request.getRefreshToken())
        && "authorization_code".equals(request.getGrantType())) {
      // no new code, but a refresh token: a new access token for it
      request.setGrantType("refresh_token");
    }
    if (!"refresh_token".equals(request.getGrantType()) && StringUtil.isEmpty(request.getCode())) {
      if (!required) {
        return;
      }
      throw new ProviderException("OAuthException", "No authorization code was given. Get the URL with GetOAuthAuthorizationURL, sign in there, "
          + "and pass the code of the redirect as OAuthVerifier" + (mode == 1 ? " (AuthMode APP)." : "."));
    }
    request.requestToken();
  }

  public static void runJwtFlow(TokenRequest request, Connection2 context, boolean required) throws ProviderException {
    request.setGrantType("urn:ietf:params:oauth:grant-type:jwt-bearer");
    request.requestToken();
  }
}
