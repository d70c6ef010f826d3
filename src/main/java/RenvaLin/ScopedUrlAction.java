/*
 * Starts an authorization flow: builds a TokenRequest from the connection, adds a non-empty scope
 * property, lets customize adjust the request, then passes the authorization URL to redirectTo,
 * which stores it as the connection's url value and flushes. A ProviderException from getting or
 * delivering the URL goes to fail, which rethrows it by default; customize, fail and redirectTo
 * are public hooks that a subclass can override.
 */
package RenvaLin;

public class ScopedUrlAction implements LicenseTask {
  @Override
  public String getName() { return ""; }
  
  @Override
  public void execute(Connection2 connection) throws ProviderException {
  	TokenRequest options = TokenRequest.create(connection);
	if (!StringUtil.isEmpty(connection.getProperty("scope"))) {
		options.getResponse().put("scope", connection.getProperty("scope"));	
	}

	// customize scope, if necessary
  	customize(connection, options);
    try {
      String authUrl = options.getAuthorizationUrl();
      redirectTo(connection, authUrl);
    }
    catch(ProviderException authError) {
      fail(authError);
    }
  }
  
  public void customize(Connection2 connection, TokenRequest options) throws ProviderException {
	  
  }

  public void fail(ProviderException e) throws ProviderException {
    throw e;
  }

  public void redirectTo(Connection2 connection, String url) throws ProviderException {
    connection.setValue("url", url);
    connection.flush();
  }
}
