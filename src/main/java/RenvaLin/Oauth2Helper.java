package RenvaLin;

/** Copies the OAuth settings of the connection that the token endpoints of Microsoft Entra ID need into request parameters. */
public class Oauth2Helper {
  private static final String[][] NAMES = {
    { "client_id", "OAuthClientId" }, { "client_secret", "OAuthClientSecret" }, { "callback_url", "CallbackURL" },
    { "AzureTenant", "AzureTenant" }, { "scope", "Scope" }, { "GrantType", "OAuthGrantType" },
    { "refresh_token", "OAuthRefreshToken" }, { "code", "OAuthVerifier" }, { "user", "User" }, { "password", "Password" }
  };

  public static void transferEndpointAttributes(AttributeReader params, ConnectionBase connection) {
    if (connection == null) {
      return;
    }
    for (String[] n : NAMES) {
      if (StringUtil.isEmpty(params.get(n[0])) && !StringUtil.isEmpty(connection.get(n[1]))) {
        params.set(n[0], connection.get(n[1]));
      }
    }
  }
}
