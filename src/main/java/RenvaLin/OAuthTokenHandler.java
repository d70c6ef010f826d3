package RenvaLin;

/**
 * Gets the access token of a Microsoft Entra ID sign-in (the pair of OAuthLoginHandler): the
 * code or refresh token of the parameters the helper builds is exchanged at the token
 * endpoint of the tenant, and the tokens are pushed.
 */
public class OAuthTokenHandler implements LicenseTask {

  public void handleToken(Connection2 context, AzureAuthHelper helper) throws ProviderException {
    AttributeReader props = helper.buildParams(context);
    String tenant = StringUtil.defaultIfEmpty(props.get("AzureTenant"), "common");
    TokenRequest request = TokenRequest.create(context.derive(props));
    request.setTokenUrl(OAuthEndpoints.tokenUrl(props.get("AzureEnvironment"), tenant, 2));
    if (StringUtil.isEmpty(request.getScope()) && !StringUtil.isEmpty(helper.getAuthEndpoint())) {
      request.setScope(helper.getAuthEndpoint() + ".default offline_access");
    }
    String grant = StringUtil.defaultIfEmpty(props.get("GrantType"), props.get("granttype"));
    if ("CLIENT".equalsIgnoreCase(grant)) {
      request.setGrantType("client_credentials");
      request.setScope(helper.getAuthEndpoint() + ".default");
    } else if ("password".equalsIgnoreCase(grant)) {
      request.setGrantType("password");
      request.setParam("username", props.get("user"));
      request.setParam("password", props.get("password"));
    } else if (!StringUtil.isEmpty(props.get("assertion"))) {
      request.setGrantType("client_credentials");
      request.setParam("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
      request.setParam("client_assertion", props.get("assertion"));
    }
    request.setFailureMessage("Microsoft Entra ID Authorization Failed!");
    if ("authorization_code".equals(request.getGrantType()) || "refresh_token".equals(request.getGrantType())) {
      AuthFlowHelper.runFlow(request, context, true, 0);
    } else {
      request.requestToken();
    }
    OAuth2Handler.writeTokens(context, request);
  }

  @Override
  public void execute(Connection2 context) throws ProviderException {
  }

  @Override
  public String getName() {
    return "";
  }
}
