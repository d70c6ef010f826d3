package RenvaLin;

/**
 * Azure Data Lake sign-in with Microsoft Entra ID: the authorization URL (the tenant AzureTenant of the cloud
 * AzureEnvironment; "common" without a tenant). The other Azure handlers are this sign-in for their resource.
 */
public class AzureAuthPrompt extends OAuth2Handler {
  static final String DATA_LAKE = "https://datalake.azure.net/";
  static final String STORAGE = "https://storage.azure.com/";
  private final String resource;

  public AzureAuthPrompt() {
    this(false, DATA_LAKE);
  }

  protected AzureAuthPrompt(boolean tokenMode, String resource) {
    super(tokenMode);
    this.resource = resource;
  }

  @Override
  protected String providerName() {
    return "Microsoft Entra ID";
  }

  private String tenant(Connection2 context) {
    return StringUtil.defaultIfEmpty(setting(context, "AzureTenant"), "common");
  }

  @Override
  protected String authorizationUrl(Connection2 context) {
    return StringUtil.defaultIfEmpty(setting(context, "OAuthAuthorizationURL"),
        OAuthEndpoints.authorizeUrl(setting(context, "AzureEnvironment"), tenant(context), 2));
  }

  @Override
  protected String tokenUrl(Connection2 context) {
    return StringUtil.defaultIfEmpty(setting(context, "OAuthAccessTokenURL"),
        OAuthEndpoints.tokenUrl(setting(context, "AzureEnvironment"), tenant(context), 2));
  }

  @Override
  protected String defaultScope(Connection2 context) {
    return resource + "user_impersonation offline_access";
  }

  @Override
  protected void prepare(TokenRequest request, Connection2 context) {
    if ("CLIENT".equalsIgnoreCase(StringUtil.defaultIfEmpty(context.getProperty("GrantType"), setting(context, "OAuthGrantType")))) {
      request.setGrantType("client_credentials");
      request.setScope(StringUtil.replace(request.getScope(), "user_impersonation", ".default").replace(" offline_access", ""));
    }
  }
}
