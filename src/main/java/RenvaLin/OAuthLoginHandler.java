package RenvaLin;

/**
 * <summary> Builds and sends OAuth authorization requests. </summary>
 */
public class OAuthLoginHandler implements LicenseTask {
  /**
   * <summary> The constructor. </summary>
   */
  public OAuthLoginHandler() {
  }

  /**
   * Builds the authorization request from the helper's parameters and sends it.
   * @throws ConfigException
   */
  public void handleLogin(Connection2 context, AzureAuthHelper handler) throws ProviderException {
    AttributeReader handlerProps = handler.buildParams(context);
    ConnectionBase connection = (ConnectionBase) context.getAttribute("connection");
    AuthRequest activation = new AuthRequest(resolveClientId(connection, handler), handlerProps);

    // the user and secret are not sent for the CLIENT grant type
    String grantType = connection.get("OAuthGrantType");
    // User and secret are sent unless the grant type is CLIENT, compared without case; a missing
    // grant type sends them.
    if (StringUtil.isEmpty(grantType) || !StringUtil.equalsIgnoreCase(connection.get("OAuthGrantType"), "CLIENT")) {
      activation.user = handler.getAuthUser();
      activation.secret = handler.getAuthSecret();
    }
    // iscdataapp decides when present, falling back to UseCDataCallback, then to false.
    activation.useCData = StringUtil.toBoolean(handlerProps.get("iscdataapp"), StringUtil.toBoolean(handlerProps.get("UseCDataCallback"), false));
    // set the prompt now
    String prompt = handlerProps.get("prompt");
    // Defaults to select_account; the value is lower-cased and stored as param:prompt.
    if (StringUtil.isEmpty(prompt)) {
      prompt = "select_account";
    }
    handlerProps.set("param:prompt", prompt.toLowerCase());
    // and send!
    activation.send(context, handlerProps);
  }

  /**
   * Does nothing; login runs through handleLogin.
   */
  @Override
  public void execute(Connection2 cx) throws ConfigException {
  }

  public String resolveClientId(ConnectionBase cx, AzureAuthHelper handler) {
    return (handler.getAuthEndpoint());
  }

  @Override
  public String getName() {
    return "";
  }
}
