package RenvaLin;

public class OAuthAuthenticator implements LicenseTask {
	protected String authMode;
	protected OAuthState oauth;

	@Override
	public void execute(Connection2 conn) throws ProviderException {
		oauth = OAuthState.fromConnection(conn);
		if (!StringUtil.isEmpty(conn.getProperty("scope"))) {
			oauth.getParameters().put("scope", conn.getProperty("scope"));
		}
		authMode = conn.getProperty("AuthMode");
		prepare(conn, oauth);
		try {
			if (StringUtil.isEmpty(authMode) || !StringUtil.equalsIgnoreCase(authMode, "WEB")) {
				TokenFlow.run(oauth, conn, true, 1);
			} else {
				TokenFlow.run(oauth, conn, true, 0);
			}
		} catch (ProviderException ex) {
			handleError(ex);
		}
		storeTokens(conn, oauth);
	}

	public void prepare(Connection2 conn, OAuthState oauth) throws ProviderException {

	}

	public void storeTokens(Connection2 conn, OAuthState oauth) throws ProviderException {
		conn.setProperty("OAuthAccessToken", oauth.getAccessToken());
		conn.setProperty("OAuthRefreshToken", oauth.getRefreshToken());
		conn.setProperty("ExpiresIn", oauth.getExpiresIn() + "");
		conn.save();
	}

	public void handleError(ProviderException ex) throws ProviderException {
		String errorDescriptionParameter = StringUtil.defaultIfEmpty(oauth.getConfig().getSetting("errorDescriptionParameterName"), "error");
		String oauthError = oauth.getValues().get("error");
		if (!StringUtil.isEmpty(oauthError) && StringUtil.isEmpty(oauth.getCode())) {
			String oauthErrorMessage = StringUtil.urlDecode(oauthError);
			String errorDescription = oauth.getValues().get(errorDescriptionParameter);
			if (!StringUtil.isEmpty(errorDescription)) {
				oauthErrorMessage += " : " + StringUtil.urlDecode(errorDescription);
			}
			throw AuthErrors.create("500", oauthErrorMessage);
		} else if (ex.getMessage().equals("Timeout. Please try again.")) {
			throw AuthErrors.create("500", "Request timed out. Either there is a server issue, or you've entered wrong credentials or wrong callback url.");
		} else {
			throw ex;
		}
	}

	@Override
	public String getName() {
		return "";
	}

}
