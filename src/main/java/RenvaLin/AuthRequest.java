package RenvaLin;

import java.util.Map;

/**
 * The authorization request of a Microsoft Entra ID sign-in: send() pushes the URL (URL) the
 * user opens, built from the parameters (client_id, callback_url, scope, AzureTenant,
 * AzureEnvironment; "param:name" values become extra query parameters).
 */
public class AuthRequest {
  private final String resource;
  private final AttributeReader params;
  /** The client of the service's own app, when the user gave none. */
  public String user;
  public String secret;
  /** Whether the redirect goes through the service's shared callback page. */
  public boolean useCData;

  public AuthRequest(String resource, AttributeReader params) {
    this.resource = resource;
    this.params = params;
  }

  public void send(Connection2 context, AttributeReader props) throws ProviderException {
    String tenant = StringUtil.defaultIfEmpty(props.get("AzureTenant"), "common");
    TokenRequest request = TokenRequest.create(context.derive(props));
    request.setAuthUrl(OAuthEndpoints.authorizeUrl(props.get("AzureEnvironment"), tenant, 2));
    if (StringUtil.isEmpty(request.getClientId())) {
      throw new ValidationException("OAuthClientId is required to sign in with Microsoft Entra ID.");
    }
    if (StringUtil.isEmpty(request.getScope()) && !StringUtil.isEmpty(resource)) {
      request.setScope(resource + ".default offline_access");
    }
    for (String name : props.keys()) {
      if (name.toLowerCase().startsWith("param:")) {
        request.setParam(name.substring(6), props.get(name));
      }
    }
    context.setValue("URL", request.getAuthorizationUrl());
    context.flush();
  }
}
