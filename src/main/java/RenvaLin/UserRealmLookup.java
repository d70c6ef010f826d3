package RenvaLin;

/**
 * Finds out how Microsoft Entra ID signs in a user (the user realm of the login): a managed
 * account signs in with the password grant; a federated one (ADFS) would need a WS-Trust
 * assertion from the federation server, which is reported as not supported.
 */
public class UserRealmLookup {

  /** Returns true when an assertion was put in the response (SAML grant), false for the password grant. */
  public static boolean fetchAssertion(AttributeReader request, AttributeReader response, ConnectionBase connection) throws ProviderException {
    String user = request.get("user");
    if (StringUtil.isEmpty(user)) {
      throw new ValidationException("User is required for the AzurePassword auth scheme.");
    }
    String host = OAuthEndpoints.authorizeUrl(connection.get("AzureEnvironment"), "", 1);
    host = host.substring(0, host.indexOf('/', 8) + 1);
    HttpRequestConfig config = new HttpRequestConfig(request, connection.getLogWriter());
    config.setUrl(host + "common/userrealm/" + StringUtil.urlEncode(user, true) + "?api-version=1.0");
    config.setAccept("application/json");
    HttpTransfer t = new HttpTransfer(config);
    Object realm = PagedResponseReader.parseJson(new HttpCaller().execute(t, "GET"));
    String type = PagedResponseReader.selectText(realm, "/json/account_type");
    if ("Federated".equalsIgnoreCase(type)) {
      throw new ProviderException("300", "The account " + user + " signs in through a federation server ("
          + PagedResponseReader.selectText(realm, "/json/federation_active_auth_url") + "); the AzurePassword scheme supports managed accounts only.");
    }
    return false;
  }
}
