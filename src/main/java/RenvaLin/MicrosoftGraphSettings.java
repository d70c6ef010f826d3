/*
 * Supplies Microsoft Graph settings to the Azure authentication helper: fixed auth values and
 * endpoint, plus request parameters whose scope depends on grant type, auth scheme and the auth
 * URL key. It also serves as an HTTP event listener in which only the server-certificate callback
 * does anything; every other callback is empty. The certificate callback reads the connection
 * field, so that field has to be set before a TLS handshake reaches it.
 */
package RenvaLin;

public class MicrosoftGraphSettings extends AzureAuthHelper implements HttpEventListener2 {
	/**
	 * When its isEnabled is false and the certificate is not yet accepted, the connection's own
	 * verification decides acceptance; this validator always makes the final validate call.
	 */
	public CertificateValidator authMethod = CertificateValidators.DEFAULT;
	public Object tokenCache = null;
	/**
	 * Holds the last certificate that passed through connection verification without an exception.
	 */
	protected byte[] cachedBytes = null;
	protected AttributeReader properties = null;
	protected Connection2 connection = null;
	/**
	 * Falls back to AuthURL; the value AdminAuthURL changes the default scope in buildParams.
	 */
	private String authUrlKey = "AuthURL";
	protected static String[] excludedFields = new String[] { "ParentReference", "serviceProvisioningErrors",
			"authorizationInfo_certificateUserIds", "interests", "pastProjects", "responsibilities", "schools",
			"skills", "aboutMe", "birthday", "deviceEnrollmentLimit", "mailboxSettings", "mySite", "preferredName",
			"hireDate", "ageGroup", "assignedLicenses", "assignedPlans", "consentProvidedForMinor", "creationType",
			"customSecurityAttributes", "externalUserState", "externalUserStateChangeDateTime", "faxNumber",
			"legalAgeGroupClassification", "licenseAssignmentStates", "passwordPolicies", "passwordProfile",
			"preferredDataLocation", "provisionedPlans", "proxyAddresses", "showInAddressList",
			"signInSessionsValidFromDateTime", "usageLocation" };

	public MicrosoftGraphSettings() {
	}

	public MicrosoftGraphSettings(String authUrlKey) {
		this.authUrlKey = authUrlKey;
	}

	@Override
	public AttributeReader buildParams(Connection2 conn) throws ProviderException {
		AttributeReader result = super.buildParams(conn);
		ConnectionBase config = (ConnectionBase) conn.getAttribute("connection");
		String grantType = config.get("oauthgranttype");
		result.set("useCDataCallback", "true");
		result.set("oauthendpointversion", "2.0");
		if ((!StringUtil.isEmpty(grantType) && StringUtil.equalsIgnoreCase(grantType, "CLIENT"))
				|| StringUtil.equalsIgnoreCase(config.get("authscheme"), "azureServicePrincipal")
				|| StringUtil.equalsIgnoreCase(config.get("authscheme"), "azureServicePrincipalcert")) {
			result.set("scope", "https://graph.microsoft.com/.default");
		} else if (StringUtil.isEmpty(conn.getProperty("scope"))
				&& StringUtil.equalsIgnoreCase(this.authUrlKey, "AdminAuthURL")) {
			result.set("scope", "https://graph.microsoft.com/files.readwrite.all");
		} else if (StringUtil.isEmpty(conn.getProperty("scope"))) {
			result.set("scope", "offline_access https://graph.microsoft.com/files.readwrite.all");
		}

		return result;
	}

	@Override
	public String getAuthUser() {
		return "w4ser4Iv0so8ij2rLG8UnhkIgTMLpwK0g3la2xtykUlMVhzsCuYzjuUIlkkOi3eh";
	}

	@Override
	public String getAuthSecret() {
		return "6XlSg7Vb5EOUp09GxgMLF/LArIpXHF+M4sRCU07HqK6qMRfVsG9X5tunq0uPofjU";
	}

	@Override
	public String getAuthEndpoint() {
		return "https://graph.microsoft.com/";
	}

	@Override
	public void onSslServerAuthentication(byte[] certificate, String subject, String issuer, String status,
			boolean[] accept) {
		if (!this.authMethod.isEnabled() && !accept[0]) {
			try {
				accept[0] = ProviderBase.verifyCertificate(this.connection, certificate, accept[0]);
				// Updated only when verification returns without throwing.
				this.cachedBytes = certificate;
			} catch (Exception ignored) {
			}
		} else {
			try {
				ProviderBase.checkPinnedCertificate(this.connection, this.connection.getProperty("sslcert"),
						certificate, accept[0]);
			} catch (Exception ignored) {
			}
		}

		try {
			this.authMethod.validate((LogWriter) this.connection.getAttribute("logger"), certificate, this.tokenCache,
					accept);
		} catch (Exception ignored) {
		}

	}

	/**
	 * This callback and the others below ignore their events.
	 */
	@Override
	public void onStartTransfer(int direction) {
	}

	@Override
	public void onHeader(String field, String value) {
	}

	@Override
	public void onSetCookie(String name, String value, String expires, String domain, int flags, String path,
			String comment, long maxAge, String version, boolean secure) {
	}

	@Override
	public void onRedirect(String location) {
	}

	@Override
	public void onError(int code, String description) {
	}

	@Override
	public void onEndTransfer(int direction) {
	}

	@Override
	public void onStatus(int code, String version, String description) {
	}

	@Override
	public void onTransferProgress(int direction, long transferred, long total, int percentDone) {
	}

	@Override
	public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
	}

	@Override
	public void onAuthorizationRequest(int code, int reason, boolean[] accept) {
	}
}
