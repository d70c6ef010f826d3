package RenvaLin;

/**
 * The OAuth 2.0 sign-in operation of a service. Without token mode it pushes the
 * authorization URL (URL); in token mode it exchanges the code or refresh token of the
 * input and pushes OAuthAccessToken, OAuthRefreshToken and ExpiresIn. The endpoints are the
 * service's (see the subclasses), or OAuthAuthorizationURL / OAuthAccessTokenURL of the
 * connection for a generic service.
 */
public class OAuth2Handler implements LicenseTask {
  protected final boolean tokenMode;

  public OAuth2Handler() {
    this(false);
  }

  protected OAuth2Handler(boolean tokenMode) {
    this.tokenMode = tokenMode;
  }

  @Override
  public String getName() {
    return tokenMode ? "GetOAuthAccessToken" : "GetOAuthAuthorizationURL";
  }

  protected String providerName() {
    return "OAuth";
  }

  protected String setting(Connection2 context, String name) {
    String v = context.getProperty(name);
    if (StringUtil.isEmpty(v)) {
      ConnectionBase c = (ConnectionBase) context.getAttribute("connection");
      v = c == null ? null : c.get(name);
    }
    return v;
  }

  protected String authorizationUrl(Connection2 context) throws ProviderException {
    return setting(context, "OAuthAuthorizationURL");
  }

  protected String tokenUrl(Connection2 context) throws ProviderException {
    return setting(context, "OAuthAccessTokenURL");
  }

  protected String defaultScope(Connection2 context) throws ProviderException {
    return null;
  }

  /** Lets a service add its own parameters. */
  protected void prepare(TokenRequest request, Connection2 context) throws ProviderException {
  }

  protected TokenRequest newRequest(Connection2 context) throws ProviderException {
    TokenRequest request = TokenRequest.create(context);
    request.setAuthUrl(authorizationUrl(context));
    request.setTokenUrl(tokenUrl(context));
    if (StringUtil.isEmpty(request.getScope())) {
      request.setScope(defaultScope(context));
    }
    request.setSuccessMessage(providerName() + " Authorization Successful!");
    request.setFailureMessage(providerName() + " Authorization Failed!");
    prepare(request, context);
    return request;
  }

  @Override
  public void execute(Connection2 context) throws ProviderException {
    TokenRequest request = newRequest(context);
    if (!tokenMode) {
      context.setValue("URL", request.getAuthorizationUrl());
      context.flush();
      return;
    }
    int mode = "APP".equalsIgnoreCase(StringUtil.defaultIfEmpty(context.getProperty("authmode"), "WEB")) ? 1 : 0;
    AuthFlowHelper.runFlow(request, context, true, mode);
    writeTokens(context, request);
  }

  /** Pushes the tokens of the answer. */
  public static void writeTokens(Connection2 context, TokenRequest request) throws ProviderException {
    context.setValue("OAuthAccessToken", request.getAccessToken());
    if (!StringUtil.isEmpty(request.getRefreshToken())) {
      context.setValue("OAuthRefreshToken", request.getRefreshToken());
    }
    Object expires = request.getResponse().get("expires_in");
    if (expires != null) {
      context.setValue("ExpiresIn", expires.toString());
    }
    context.flush();
  }
}
