package RenvaLin;

public class ScopedUrlAction implements LicenseTask {
  @Override
  public String getName() { return ""; }
  
  @Override
  public void execute(Connection2 connection) throws ProviderException {
  	AuthSettings options = AuthSettings.fromConnection(connection);
	if (!StringUtil.isEmpty(connection.getProperty("scope"))) {
		options.getParameters().put("scope", connection.getProperty("scope"));	
	}

	// customize scope, if necessary
  	customize(connection, options);
    try {
      String authUrl = AuthUrlBuilder.build(options, connection, true);
      redirectTo(connection, authUrl);
    }
    catch(ProviderException authError) {
      fail(authError);
    }
  }
  
  public void customize(Connection2 connection, AuthSettings options) throws ProviderException {
	  
  }

  public void fail(ProviderException e) throws ProviderException {
    throw e;
  }

  public void redirectTo(Connection2 connection, String url) throws ProviderException {
    connection.setValue("url", url);
    connection.flush();
  }
}
