package RenvaLin;

/**
 * This class represents proxy settings that may be needed for connecting to a proxy server.
 */
public class ProxySettings extends BaseState
{
	/**
	 * This property stores non-standard authorization data.
	 */
	public  String authorization                   = ""       ;

	/**
	 * This property holds the proxy server password.
	 */
	private String password                        = ""       ;

	/**
	 * This property holds the port of the proxy server (set to 80 for default).
	 */
	private int    port                            = 80       ;

	/**
	 * This property holds a proxy server name.
	 */
	private String host                            = ""       ;

	/**
	 * Specifies the type of proxy server.
	 */
	private int    proxyType                       = 0        ;

	/**
	 * This property holds a proxy server user name.
	 */
	private String username                        = ""       ;

	/**
	 * The authorization mechanism to be used with the proxy server.
	 */
	private int    scheme                          = 0        ;

	/**
	 * This property specifies which realm to use for authentication when responding to an authentication challenge.
	 */
	private String realm                           = ""       ;

	/**
	 * Specifies whether the proxy settings will be detected automatically, if available.
	 */
	private boolean autoDetect                     = false    ;

	/**
	 * Whether Basic Authentication is preemptive.
	 */
	private boolean preemptive                     = true     ;

	/**
	 * The workstation name to use when authenticating with NTLM.
	 */
	private String workstation                     = ""       ;

	/**
	 * The domain (or computer) name to use when authenticating with NTLM.
	 */
	private String ntDomain                        = ""       ;

	/**
	 * The service name to use when authenticating with SPNEGO or Kerberos.
	 */
	private String serviceName                     = ""       ;

	/**
	 * Specifies whether proxy settings should override local proxy settings.
	 */
	private boolean overrideLocal                  = false    ;

	/**
	 * This constructor creates an empty ProxySettings object.
	 */
	public ProxySettings ()
	{
	}

	/**
	 * Constructor.
	 */
	public ProxySettings (String host, int port)
	{
		// Uses an empty user name and password, proxy type 0 and no auto-detection.
		this(host, port, "", "", 0, false);
	}

	/**
	 * Constructor.
	 */
	public ProxySettings (String host, int port, String username, String password, int proxyType, boolean bAutoDetect)
	{
		// Password is set before username. Each setter rebuilds the authorization, which needs
		// both values non-empty, so the header is first built by the setUsername call.
		setHost       (host      );
		setPassword   (password  );
		setPort       (port      );
		setProxyType  (proxyType );
		setUsername   (username  );
		// setAutoDetect throws on Android for any value, including false, so both constructors
		// that take a host fail there.
		setAutoDetect (bAutoDetect);
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * The authentication scheme being used in readable format.
	 */
	public String getSchemeName()
	{
		return schemeName(scheme);
	}

	/**
	 * The authorization mechanism to be used with the proxy server.
	 */
	public int getScheme()
	{
		return scheme;
	}

	/**
	 * User supplied authorization data.
	 */
	public String getAuthorization()
	{
		return authorization;
	}

	/**
	 * The user password to authenticate with.
	 */
	public String getPassword()
	{ return password; }

	/**
	 * This property holds the proxy server PortNumber.
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * This property holds a proxy server name.
	 */
	public String getHost()
	{
		return host;
	}

	/**
	 * Specifies the type of proxy server.
	 */
	public int getProxyType()
	{
		return proxyType;
	}

	/**
	 * Returns the proxy type, using 3 when no type is set and defaultIsManual is true.
	 */
	public int resolveProxyType(boolean defaultIsManual)
	{
		// Proxy type 0 means not set. Example: with proxyType 0 and defaultIsManual true, the
		// result is 3. With proxyType 2, the result is always 2.
		if(proxyType == 0 && defaultIsManual)
			return 3;
		return proxyType;
	}

	/**
	 * This property holds a proxy server user name.
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * Specifies whether the proxy settings will be detected automatically, if available.
	 */
	public boolean isAutoDetect()
	{ return autoDetect; }

	/**
	 * This property should contain a value corresponding to an authentication scheme
	 * supported by the proxy server.
	 */
	public void setScheme(int value)
	{
		// Setting the same scheme again keeps the current authorization. Switching to 3 ("None")
		// also clears the credentials. The header is not rebuilt here, so a new Basic scheme gets
		// one only on the next username or password change.
		if (scheme != value)
		{
			authorization = "";
			if (value == 3)
			{
				password = username = "";
			}
		}

		this.scheme = value;
	}

	/**
	 * This property specifies proprietary authorization data and switches the scheme to "Proprietary".
	 */
	public void setProprietaryAuth(String value)
	{
		// Writes the scheme field directly, bypassing setScheme, so the value just stored is not
		// cleared. Null is stored as "".
		authorization = value == null ? "" : value;
		scheme        = 2;
	}

	/**
	 * This property holds the password for accessing a proxy server.
	 */
	public void setPassword(String password)
	{
		// Any change of credentials recomputes the Basic authorization.
		this.password = StringUtil2.normalize(password);
		updateAuthorization();
	}

	/**
	 * This property holds the proxy server PortNumber.
	 */
	public void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * This property holds a proxy server name.
	 */
	public void setHost(String host)
	{
		// Null is stored as "", so getHost never returns null.
		this.host = host == null ? "" : host;
	}

	/**
	 * Specifies the type of proxy server.
	 */
	public void setProxyType(int proxyType)
	{
		this.proxyType = proxyType;
	}

	/**
	 * This property holds the user name for accessing a proxy server.
	 */
	public void setUsername(String username)
	{
		this.username = StringUtil2.normalize(username);
		updateAuthorization();
	}

	/**
	 * Use Preemptive Basic Authentication.
	 */
	public void setPreemptive(boolean value)
	{
		preemptive = value;
	}

	/**
	 * Specifies whether proxy settings should override local proxy settings.
	 */
	public void setOverrideLocal(boolean value)
	{
		overrideLocal = value;
	}

	/**
	 * This property specifies which realm to use for authentication when responding to an authentication challenge.
	 */
	public void setRealm(String realm)
	{
		// Stored as given; null is kept as null.
		this.realm = realm;
	}

	/**
	 * This property specifies which realm to use for authentication when responding to an authentication challenge.
	 */
	public String getRealm()
	{
		return realm;
	}

	/**
	 * NTLM Workstation.
	 */
	public void setWorkstation(String value)
	{
		workstation = value;
	}

	/**
	 * NTLM Workstation.
	 */
	public String getWorkstation()
	{
		return workstation;
	}

	/**
	 * The domain (or computer) name to use when authenticating with NTLM
	 */
	public void setNtDomain(String value)
	{
		ntDomain = value;
	}

	/**
	 * The domain (or computer) name to use when authenticating with NTLM
	 */
	public String getNtDomain()
	{
		return ntDomain;
	}

	/**
	 * The service name to use when authenticating with SPNEGO or Kerberos.
	 */
	public void setServiceName(String value)
	{
		serviceName = value;
	}

	/**
	 * The service name to use when authenticating with SPNEGO or Kerberos.
	 */
	public String getServiceName()
	{
		return serviceName;
	}

	/**
	 * Specifies whether proxy settings should override local proxy settings.
	 */
	public boolean isOverrideLocal()
	{
		return overrideLocal;
	}

	/**
	 * Specifies whether the proxy settings will be detected automatically, if available.
	 */
	public void setAutoDetect(boolean autoDetect)
	{ if (!StringUtil2.isEmpty(Platform.androidVersion)) throw new CompressionException(702, "Automatic proxy detection functionality is not available in android."); this.autoDetect = autoDetect; }

	/*****************************************************************************************************************
	 * STATIC METHODS
	 *****************************************************************************************************************/

	/**
	 * Get the name for the given authentication scheme code.
	 */
	public static String schemeName(int scheme)
	{
		// Scheme codes used here: 0 is the default scheme and means Basic; 2 is set by
		// setProprietaryAuth; 3 clears credentials. Unknown codes give "".
		switch (scheme)
		{
			case 3 : return "None"        ;
			case 0 : return "Basic"       ;
			case 1 : return "Digest"      ;
			case 4 : return "NTLM"        ;
			case 2 : return "Proprietary" ;
			case 5 : return "Negotiate"   ;
			case 6 : return "Automatic"   ;
			default: return ""            ;
		}
	}

	/**
	 * Tests the proxy "ProxyEnable" entry of the Internet Explorer configuration in order to determine if a proxy server should be used or not.
	 *
	 * @param  throwsException  a boolean value indicating whether to throw an exception or not
	 * @return                  true if  proxy server should be used
	 * @throws CompressionException
	 */
	public static boolean isWindowsProxyEnabled(boolean throwsException) throws CompressionException
	{
		// Other platforms return false without touching the registry.
		if (!Platform.isOs("windows"))
			return false;

		try
		{
			// Only the exact string "1" counts as enabled. If the read returns null, equals
			// throws; the catch then either rethrows or returns false.
			return WindowsRegistry.readRegistryValue("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyEnable").equals("1");
		}
		catch (Exception e)
		{
			if (throwsException)
				throw new CompressionException(0, CompressionException.messageOf(e));
			else
				return false;
		}
	}

	/**
	 * Reads the proxy "ProxyServer" entry of the Internet Explorer configuration in order to read the server to be used.
	 *
	 * @param  throwsException  a boolean value indicating whether to throw an exception or not
	 * @return                  the value of the "ProxyServer" entry
	 * @throws CompressionException
	 */
	public static String readWindowsProxyServer(boolean throwsException) throws CompressionException
	{
		if (!Platform.isOs("windows"))
			return "";

		try
		{
			return WindowsRegistry.readRegistryValue("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyServer");
		}
		catch (Exception e)
		{
			if (throwsException)
				throw new CompressionException(0, CompressionException.messageOf(e));
			else
				return "";
		}
	}

	/**
	 * Checks if the URL is listed in the "ProxyOverride" entry of the Internet Explorer configuration.
	 *
	 * @param  outUrl       target host
	 * @param  port         port number
	 * @param  bypass       URL scheme
	 * @return              true if URL is listed on the not-to-use-proxy list
	 */
	public static boolean isBypassed(String outUrl, int port, String bypass)
	{
		if (!Platform.isOs("windows"))
			return false;

		try
		{
			// Any failure while reading or matching counts as not bypassed.
			return matchesBypassList(WindowsRegistry.readRegistryValue("Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings", "ProxyOverride"), outUrl, port, bypass);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Checks if the URL is listed in the given "ProxyOverride" value.
	 *
	 * @param  propertyValue  value of "ProxyOverride" entry
	 * @param  outUrl         host
	 * @param  port           port number
	 * @param  outBypass      URL scheme
	 * @return                true if URL is listed in the provided value
	 */
	public static boolean matchesBypassList(String propertyValue, String outUrl, int port, String outBypass)
	{
		try
		{
			// Null or blank lists never match.
			if (propertyValue == null || propertyValue.trim().length() == 0)
				return false;

			// split the string into a list
			String[] arr = propertyValue.split(";");
			for (int i = 0; i < arr.length; i++)
			{
				// Entries are trimmed and lowercased once here, so later comparisons are
				// case-insensitive.
				arr[i] = arr[i].trim().toLowerCase();
			}

			if (arr.length == 0)
				return false;

			if (outBypass != null && outBypass.trim().length() > 0)  // scheme came in
			{
			 	outBypass = outBypass.trim().toLowerCase();
			 	if (!outBypass.endsWith("://"))
			 		outBypass += "://";

				for (int i = 0; i < arr.length; i++)
					if (arr[i].equals(outBypass))
						return true;
			}

			// A port matches only an entry that is exactly the number, for example "8080".
			if (port > 0)  // port number came in
			{
				for (int i = 0; i < arr.length; i++)
					if (arr[i].equals(port + ""))
						return true;
			}

			if (outUrl == null || outUrl.trim().length() <= 0)
				return false;

			outUrl = outUrl.trim().toLowerCase();

			for (int j = 0; j < arr.length; j++)
			{
				if (arr[j].toLowerCase().equals(outUrl))
					return true;
				else if (arr[j].contains("*"))
				{
					String uri = outUrl;
					String rule = arr[j];
					boolean matched = false;
					while (uri.length() > 0 && rule.length() > 0)
					{
						if ((Object)rule == (Object)"*")
						{
							matched = true;
							break;
						}

						if (rule.charAt(0) == '*')
						{
							while (rule.length() > 0 && rule.charAt(0) == '*')
								rule = rule.substring(1);

							if (rule.length() == 0)  // only wildcards were left
								matched = true;
							else
							{
								// Searches for the literal text up to the next star, taking its
								// first occurrence.
								int ast = rule.indexOf("*");
								String term = ast < 0 ? rule : rule.substring(0, ast);
								int idx = uri.indexOf(term);
								if (idx >= 0)
									uri = uri.substring(idx);
								else
									break;
							}
						}
						else
						{
							int ast = rule.indexOf("*");
							if (ast < 0)
							{
								// With no stars left, the rest of the host must equal the rest of
								// the rule exactly.
								matched = rule.equals(uri);
								break;
							}
							else if (uri.startsWith(rule.substring(0, ast)))
							{
								// Cuts the host at the same offset as the rule; this is valid
								// because the prefixes just compared are equal.
								uri = uri.substring(ast);
								rule = rule.substring(ast);
							}
							else
								break;
						}
					}

					if (matched)
						return true;
				}
			}

			return false;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	// Maps proxy scheme into the authorization data.
	private void updateAuthorization()
	{
		// Both credentials must be non-empty; otherwise any previous header is dropped.
		if (username.length() == 0 || password.length() == 0)
		{
		    authorization = "";
		    return;
		}
		switch (scheme)
		{
			case 0:
				// Example: username "u" with password "p" encodes "u:p". Schemes other than 0
				// leave the authorization unchanged.
				authorization = "Basic " + StringUtil2.encode(1, username + ":" + password);
				break;
			default:
				;
		}
	}
}
