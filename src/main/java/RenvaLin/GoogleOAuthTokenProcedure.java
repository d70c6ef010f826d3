/*
 * Obtains a Google OAuth access token and stores it on the connection together with any refresh
 * token and expiry. Connection properties choose one of four paths: a JWT flow signed with a
 * certificate store or JSON key, a direct call to the compute instance metadata service for
 * GCPInstanceAccount, an APP flow with a local redirect, or a web flow that exchanges a supplied
 * code or refresh token, optionally with PKCE. Every path except the metadata one fills a
 * TokenRequest, runs it through AuthFlowHelper and then copies the results from it onto the
 * connection.
 */
package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;

public class GoogleOAuthTokenProcedure extends GoogleJwtSettings implements LicenseTask {
	@Override
	public String getName() {
		return null;
	}

	@Override
	public void execute(Connection2 connection) throws ProviderException {
		// Must come first, because TokenRequest.create further down reads the connection from this
		// inherited field.
		this.connection = connection;
		boolean useJwt = StringUtil.toBoolean(connection.getProperty("oauth_use_jwt"), false);
		String authScheme = connection.getProperty("AuthScheme");
		ConnectionBase connectionSettings = (ConnectionBase) connection.getAttribute("connection");
		boolean usePkce = StringUtil.equalsIgnoreCase(authScheme, "OAuthPKCE");
		boolean missingClientIdOrSecret = StringUtil.isEmpty(connection.getProperty("client_id"))
				|| StringUtil.isEmpty(connection.getProperty("client_secret"));
		// The client id and secret are required only outside the JWT path; with JWT, either may be
		// empty.
		if (missingClientIdOrSecret && !useJwt) {
			throw JapaneseMessages.createError("GetOAuthAccessTokenException",
					"Both the OAuth Client Id and Client Secret must be specified.", new Object[0]);
		} else {
			if (StringUtil.hasGlobalSettings()) {
				StringUtil.applyGlobalSettings(connection, (String[]) null);
			}

			TokenRequest oauth = TokenRequest.create(this.connection);
			oauth.setVersion("2.0");
			oauth.setSuccessMessage("Google Authorization Successful!");
			oauth.setFailureMessage("Google Authorization Failed!");
			// Request hiding is on unless hiderequestfromlogfile is explicitly false, because the
			// fallback passed to toBoolean is true.
			if (StringUtil.toBoolean(connection.getProperty("hiderequestfromlogfile"), true)) {
				oauth.setHideRequest(Boolean.valueOf(true));
			}

			if (useJwt) {
				// The JWT lifetime falls back to 3600 seconds when jwt_validity_time is unset.
				oauth.setExpirySeconds(StringUtil.toInt(connection.getProperty("jwt_validity_time"), 3600));
				oauth.setPassphrase(connection.getProperty("jwt_cert_store_password"));
				oauth.setCertSubject(connection.getProperty("jwt_cert_subject"));
				oauth.setEnterpriseId(connection.getProperty("jwt_subject"));
				String tokenEndpoint = "https://www.googleapis.com/oauth2/v3/token";
				oauth.setTokenUrl(tokenEndpoint);
				// The token endpoint also serves as the JWT audience.
				oauth.setJwtAudience(tokenEndpoint);
				oauth.setAlgorithm("RSA-SHA256");
				// OfflineTestJWTTick from the connection settings falls back to 0 and is passed to
				// the request as its test tick.
				long tickCount = connectionSettings.getInt("OfflineTestJWTTick", 0);
				oauth.setJwtTestTick(tickCount);
				// A scope from the connection settings wins, and the connection property is the
				// fallback; with neither, no scope is set on the request.
				String scope = connectionSettings.get("scope");
				if (StringUtil.isEmpty(scope)) {
					scope = connection.getProperty("scope");
				}

				if (!StringUtil.isEmpty(scope)) {
					oauth.setScope(scope);
				}

				boolean useGoogleJsonKey = StringUtil.toBoolean(connection.getProperty("use_google_json_key"), false);
				// With use_google_json_key, JwtKeyLoader loads the jwt_cert_store value into the
				// request, and a store type of PEMKEY_BLOB, compared ignoring case, sets the
				// loader's flag.
				if (useGoogleJsonKey) {
					String certStoreType = connection.getProperty("jwt_cert_store_type");
					boolean isBase64Key = StringUtil.equalsIgnoreCase(certStoreType, "PEMKEY_BLOB");
					String certStore = connection.getProperty("jwt_cert_store");
					JwtKeyLoader loader = new JwtKeyLoader(oauth, certStore, isBase64Key);
					loader.load();
				} else {
					// Otherwise the store type and store value are handed to the request
					// unchanged.
					oauth.setCertStoreType(connection.getProperty("jwt_cert_store_type"));
					oauth.setPrivateKey(connection.getProperty("jwt_cert_store"));
				}

				AuthFlowHelper.runJwtFlow(oauth, connection, true);
			} else {
				// GCPInstanceAccount bypasses TokenRequest. It GETs the metadata token URL with
				// the Metadata-Flavor header, stores access_token and expires_in from the JSON
				// reply directly, and returns early, skipping the shared result handling below.
				if (StringUtil.equalsIgnoreCase(authScheme, "GCPInstanceAccount")) {
					HttpRequestConfig metadataRequest = new HttpRequestConfig(ConfigValidator.getHttpOptions(connection),
							connection.getLogger());
					metadataRequest.setUrl(
							"http://metadata.google.internal/computeMetadata/v1/instance/service-accounts/default/token");
					metadataRequest.setContentType("application/json");
					metadataRequest.setAccept("application/json");
					metadataRequest.setHeader("Metadata-Flavor", "Google");
					metadataRequest.setMaskSensitive(true);
					metadataRequest.setSensitiveParams("access_token,refresh_token");
					HttpTransfer httpConnection = new HttpTransfer(metadataRequest);

					try {
						String response = (new HttpCaller()).execute(httpConnection, "GET");
						JsonReader json = new JsonReader();
						json.setJsonMode(true);
						json.setInput(response);
						json.parse();
						json.select("/json/access_token");
						String accessToken = StringUtil.unescape(json.getText(), true);
						json.select("/json/expires_in");
						String expiresIn = StringUtil.unescape(json.getText(), true);
						connection.setValue("authtoken", accessToken);
						connection.setValue("expires_in", expiresIn);
						connection.logAuthentication("Google authentication", (String) null);
					} catch (ValueMismatchException ex) {
						throw ex;
					} catch (Exception ex) {
						throw new ProviderException("CoreException", StringUtil.getMessage(ex));
					} finally {
						// The HTTP transfer is closed on every outcome, and errors from close are
						// ignored so they cannot replace the real result or exception.
						try {
							httpConnection.close();
						} catch (Exception ignored) {
						}

					}

					return;
				}

				String tokenUrl = "https://accounts.google.com/o/oauth2/token";
				oauth.setTokenUrl(tokenUrl);
				// authmode falls back to Web and is uppercased, so "app" in any case selects the
				// APP branch and every other value selects the web branch.
				String authMode = StringUtil.defaultIfEmpty(connection.getProperty("authmode"), "Web").toUpperCase();
				// When AuthScheme is OAuthPKCE, PKCE with SHA256 is enabled in both modes.
				if (usePkce) {
					oauth.setUsePkce(true);
					oauth.setPkceMethod("SHA256");
				}

				if (authMode.equals("APP")) {
					OptionsSigner.applyClientCredentials(oauth, connection);
					String callbackUrl = connection.getProperty("callback_url");
					if (StringUtil.isEmpty(callbackUrl)) {
						// Falls back to the loopback root when no callback_url is given.
						callbackUrl = "http://127.0.0.1/";
					}

					oauth.setRedirectUri(callbackUrl);
					AuthFlowHelper.runFlow(oauth, connection, true, 1);
				} else {
					oauth.setCode(connection.getProperty("code"));
					oauth.setRefreshToken(connection.getProperty("refreshToken"));
					String redirectUri = connection.getProperty("redirect_uri");
					oauth.setRedirectUri(redirectUri);
					if (usePkce) {
						String verifier = connection.getProperty("PKCEVerifier");
						oauth.setPkceVerifier(verifier);
						// The check reads the verifier back from the request, so an empty or
						// absent PKCEVerifier property fails before any token call is made.
						if (StringUtil.isEmpty(oauth.getPkceVerifier())) {
							throw JapaneseMessages.createError("GetOAuthAccessTokenException",
									"A PKCEVerifier is required when calling the GetOAuthAccessToken procedure with the OAuthPKCE AuthScheme.",
									new Object[0]);
						}
					}

					AuthFlowHelper.runFlow(oauth, connection, true, 0);
				}
			}

			String tokenValue = oauth.getAccessToken();
			String refreshToken = oauth.getRefreshToken();
			Hashtable tokens = oauth.getResponse();
			// Copies refresh_token and expires_in from the raw response onto the connection
			// whenever the response has entries.
			if (tokens != null && tokens.size() > 0) {
				Enumeration e = tokens.keys();

				while (e.hasMoreElements()) {
					String key = (String) e.nextElement();
					key = key.toLowerCase();
					if (key.equals("refresh_token")) {
						connection.setValue("refresh_token", (String) tokens.get(key));
					}

					if (key.equals("expires_in")) {
						connection.setValue("expires_in", (String) tokens.get(key));
					}
				}
			}

			// A missing token is an error only in the JWT flow, where the message reports the
			// requested scope; the other flows store whatever token value came back.
			if (StringUtil.isEmpty(tokenValue) && useJwt) {
				throw JapaneseMessages.createError("GetOAuthAccessTokenException",
						"No access token received. Check that your scopes correct and space-separated. Current scopes: \'{0}\'",
						oauth.getScope());
			} else {
				connection.setValue("authtoken", tokenValue);
				// A non-empty refresh token from the request overrides the one copied from the
				// response table above.
				if (!StringUtil.isEmpty(refreshToken)) {
					connection.setValue("refresh_token", refreshToken);
				}

				connection.logAuthentication("Google authentication", (String) null);
			}
		}
	}
}
