package RenvaLin;

/**
 * IBM Cloud Object Storage sign-in: exchanges the API key (ApiKey) at the IAM token service
 * (iam.cloud.ibm.com) for an access token.
 */
public class ServiceHandler extends OAuth2Handler {
  public ServiceHandler() {
    super(true);
  }

  @Override
  protected String providerName() {
    return "IBM Cloud";
  }

  @Override
  protected String tokenUrl(Connection2 context) {
    return StringUtil.defaultIfEmpty(setting(context, "OAuthAccessTokenURL"), "https://iam.cloud.ibm.com/identity/token");
  }

  @Override
  public void execute(Connection2 context) throws ProviderException {
    TokenRequest request = newRequest(context);
    String apiKey = StringUtil.defaultIfEmpty(setting(context, "ApiKey"), setting(context, "apikey"));
    OAuthEndpoints.requireValue(apiKey, "ApiKey");
    request.setGrantType("urn:ibm:params:oauth:grant-type:apikey");
    request.setParam("apikey", apiKey);
    request.setClientId(null);
    request.setClientSecret(null);
    request.requestToken();
    writeTokens(context, request);
  }
}
