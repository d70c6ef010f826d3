package RenvaLin;

/**
 * Prepares a SharePoint SOAP request for single sign-on: the identity
 * provider settings of the connection (SSO*) go into the request where it has
 * none of its own, for the SharePoint session that signs in with them.
 */
public class SharePointHelper {
  private static final String[] SSO_SETTINGS = { "SSOLoginURL", "SSOExchangeUrl", "SSOProvider" };

  public static void configure(Connection2 context, AttributeReader request, ConnectionBase connection) {
    for (String name : SSO_SETTINGS) {
      if (StringUtil.isEmpty(request.get(name)) && !StringUtil.isEmpty(connection.get(name))) {
        request.set(name, connection.get(name));
      }
    }
  }
}
