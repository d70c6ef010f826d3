package RenvaLin;

public class JwtKeyLoader 
{
	private OAuthSettings keyStore;
	private String certPath;
	private boolean contentProvided;

	public JwtKeyLoader(OAuthSettings ks, String certPath, 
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
			throw ProviderErrors.error(
					"GetOAuthAccessTokenException",
					"The OAuthJWTCert must be specified.");
		}
		
		String json;
		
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
				throw ProviderErrors.errorWithCause(
						err,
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
			throw ProviderErrors.errorWithCause(err, 
					"GetOAuthAccessTokenException", 
					"Could not read JWT certificate file: {0}", StringUtil.getMessage(err));
		}
		
		if (!(iniFile.hasElement("/json/type") &&
				iniFile.hasElement("/json/private_key") &&
				iniFile.hasElement("/json/client_email")))
		{
			throw ProviderErrors.error(
					"GetOAuthAccessTokenException",
					"The JWT key file must contain a type, a private_key and a client_email.");				
		}
		
		iniFile.selectElement("/json/type");
		String keyType = iniFile.getText();
		keyType = StringUtil.unescape(keyType, true);
		
		iniFile.selectElement("/json/private_key");
		String privateKey = iniFile.getText();
		privateKey = StringUtil.unescape(privateKey, true);

		iniFile.selectElement("/json/client_email");
		String clientEmail = iniFile.getText();
		clientEmail = StringUtil.unescape(clientEmail, true);
		
		if (StringUtil.isEmpty(keyType) ||
				StringUtil.isEmpty(privateKey) ||
				StringUtil.isEmpty(clientEmail))
				throw ProviderErrors.error(
							"GetOAuthAccessTokenException",
							"The JWT key file must contain a type, a private_key and a client_email.");	
		else if (!StringUtil.equalsIgnoreCase(keyType, "service_account"))
				throw ProviderErrors.error(
						"GetOAuthAccessTokenException",
						"Expected JWT key to be for a service account. Got a {0} key instead.", keyType);	

		keyStore.setJwtCertType("PEMKEY_BLOB");
		keyStore.setJwtCert(privateKey);
		keyStore.setJwtIssuer(clientEmail);
	}

}
