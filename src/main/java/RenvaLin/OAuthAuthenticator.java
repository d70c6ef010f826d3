/*
 * Runs an OAuth token flow for a connection and saves the resulting tokens back into it. execute
 * builds a TokenRequest, copies an optional scope into it and lets subclasses adjust it through
 * prepare. It then runs the flow and stores the access token, refresh token and expiry before
 * flushing the connection. Flow failures go to handleError, and since every branch there throws,
 * storeTokens runs only after a flow that completed without error.
 */
package RenvaLin;

public class OAuthAuthenticator implements LicenseTask {
	protected String authMode;
	/**
	 * Set on each execute call and read afterwards by handleError.
	 */
	protected TokenRequest oauth;

	@Override
	public void execute(Connection2 conn) throws ProviderException {
		oauth = TokenRequest.create(conn);
		if (!StringUtil.isEmpty(conn.getProperty("scope"))) {
			oauth.getResponse().put("scope", conn.getProperty("scope"));
		}
		authMode = conn.getProperty("AuthMode");
		prepare(conn, oauth);
		try {
			// Any AuthMode other than WEB, including an empty one, runs the flow with the last
			// argument 1; WEB in any letter case passes 0.
			if (StringUtil.isEmpty(authMode) || !StringUtil.equalsIgnoreCase(authMode, "WEB")) {
				AuthFlowHelper.runFlow(oauth, conn, true, 1);
			} else {
				AuthFlowHelper.runFlow(oauth, conn, true, 0);
			}
		} catch (ProviderException ex) {
			handleError(ex);
		}
		storeTokens(conn, oauth);
	}

	/**
	 * Hook for subclasses, called after scope and AuthMode are read and before the flow runs; it
	 * does nothing here.
	 */
	public void prepare(Connection2 conn, TokenRequest oauth) throws ProviderException {

	}

	public void storeTokens(Connection2 conn, TokenRequest oauth) throws ProviderException {
		conn.setValue("OAuthAccessToken", oauth.getAccessToken());
		conn.setValue("OAuthRefreshToken", oauth.getRefreshToken());
		conn.setValue("ExpiresIn", oauth.getExpiresIn() + "");
		conn.flush();
	}

	public void handleError(ProviderException ex) throws ProviderException {
		// The name of the error description parameter comes from the request configuration and
		// defaults to error_description.
		String errorDescriptionParameter = StringUtil.defaultIfEmpty(oauth.getConfig().get("errorDescriptionParameterName"), "error_description");
		String oauthError = oauth.getValues().get("error");
		// An error value with no authorization code becomes a message built from the URL-decoded
		// error and description, for example access_denied : User denied.
		if (!StringUtil.isEmpty(oauthError) && StringUtil.isEmpty(oauth.getCode())) {
			String oauthErrorMessage = StringUtil.urlDecode(oauthError);
			String errorDescription = oauth.getValues().get(errorDescriptionParameter);
			if (!StringUtil.isEmpty(errorDescription)) {
				oauthErrorMessage += " : " + StringUtil.urlDecode(errorDescription);
			}
			throw JapaneseMessages.createError("500", oauthErrorMessage);
		} else if (ex.getMessage().equals("Timeout. Please try again.")) {
			throw JapaneseMessages.createError("500", "Request timed out. Either there is a server issue, or you've entered wrong credentials or wrong callback url.");
		} else {
			throw ex;
		}
	}

	@Override
	public String getName() {
		return "";
	}

}
