/*
 * Reads a JSON service-account key, either from a file or given as literal text. It checks that
 * the key names a service account and carries a private key and a client email, then stores these
 * on the given TokenRequest as a PEM key blob and JWT issuer. Each failure is raised as a
 * GetOAuthAccessTokenException error with a descriptive message.
 */
package RenvaLin;

public class JwtKeyLoader 
{
	private TokenRequest keyStore;
	private String certPath;
	private boolean contentProvided;

	public JwtKeyLoader(TokenRequest ks, String certPath, 
			boolean contentProvided)
	{
		this.keyStore = ks;
		this.certPath = certPath;
		this.contentProvided = contentProvided;
	}
	
	public void load() throws ProviderException 
	{
		if (StringUtil.isEmpty(certPath))
		{
			throw JapaneseMessages.createError(
					"GetOAuthAccessTokenException",
					"The OAuthJWTCert must be specified.");
		}
		
		String json;
		
		// When contentProvided is true, certPath holds the JSON text itself, not a path.
		if (contentProvided)
			json = certPath;
		else
		{
			try 
			{
				json = StringUtil.readFile(certPath);
			}
			catch (Exception err)
			{
				throw JapaneseMessages.createError(
						"GetOAuthAccessTokenException",
						"Could not open JWT certificate file: {0}",
						StringUtil.getMessage(err));
			}
		}
			
		JsonReader iniFile = new JsonReader();
		iniFile.setJsonMode(true);
		iniFile.setInput(json);
		
		try
		{
			iniFile.parse();
		}
		catch (Exception err)
		{
			throw JapaneseMessages.createError(
					"GetOAuthAccessTokenException", 
					"Could not read JWT certificate file: {0}", StringUtil.getMessage(err));
		}
		
		// All three keys must be present; the empty checks below also reject keys that exist but
		// hold no text.
		if (!(iniFile.has("/json/type") &&
				iniFile.has("/json/private_key") &&
				iniFile.has("/json/client_email")))
		{
			throw JapaneseMessages.createError(
					"GetOAuthAccessTokenException",
					"The JWT key file must contain a type, a private_key and a client_email.");				
		}
		
		iniFile.select("/json/type");
		String keyType = iniFile.getText();
		keyType = StringUtil.unescape(keyType, true);
		
		iniFile.select("/json/private_key");
		String privateKey = iniFile.getText();
		privateKey = StringUtil.unescape(privateKey, true);

		iniFile.select("/json/client_email");
		String clientEmail = iniFile.getText();
		clientEmail = StringUtil.unescape(clientEmail, true);
		
		// Empty values fail first. A non-empty type other than service_account, compared without
		// regard to case, fails with that type named in the message.
		if (StringUtil.isEmpty(keyType) ||
				StringUtil.isEmpty(privateKey) ||
				StringUtil.isEmpty(clientEmail))
				throw JapaneseMessages.createError(
							"GetOAuthAccessTokenException",
							"The JWT key file must contain a type, a private_key and a client_email.");	
		else if (!StringUtil.equalsIgnoreCase(keyType, "service_account"))
				throw JapaneseMessages.createError(
						"GetOAuthAccessTokenException",
						"Expected JWT key to be for a service account. Got a {0} key instead.", keyType);	

		// These settings are written only after every check passes, so a failed load changes
		// nothing on the key store.
		keyStore.setCertStoreType("PEMKEY_BLOB");
		keyStore.setPrivateKey(privateKey);
		keyStore.setJwtIssuer(clientEmail);
	}

}
