/*
 * Builds Microsoft identity platform endpoint URLs for a chosen cloud, optionally scoped to a
 * tenant and to the v2.0 endpoint, and offers small checks on scopes and required values.
 * Authorize and token URLs share one base path; the admin consent URL leaves out the oauth2
 * segment.
 */
package RenvaLin;

public class OAuthEndpoints 
{
	private static String getCloudHost(String cloud)
	{
		String host;
		
		host = "https://login.microsoftonline.com/";
		
		// Unrecognised or differently cased cloud names fall back to the global host; cloud must
		// not be null, since equals is called on it.
		if (cloud.equals("CHINA"))
			host = "https://login.chinacloudapi.cn/";
		else if (cloud.equals("GERMANY"))
			host = "https://login.microsoftonline.de/";
		else if (cloud.equals("USGOVT"))
			host = "https://login.microsoftonline.us/";
		else if (cloud.equals("USGOVTDOD"))
			host = "https://login.microsoftonline.us/";
		
		return host;
	}
	
	public static String authorizeUrl(String cloud, String tenantDomain, int version) 
	{
		// For example, tenant t1 with version 2 gives the host followed by
		// t1/oauth2/v2.0/authorize.
		return buildBaseUrl(cloud, tenantDomain, version) + "authorize";
	}

	public static String tokenUrl(String cloud, String tenantDomain, int version) 
	{
		return buildBaseUrl(cloud, tenantDomain, version) + "token";
	}
	
	private static String buildBaseUrl(
			String cloud, 
			String tenantDomain, 
			int version
		)
	{
		String host = getCloudHost(cloud);
		
		if (!StringUtil.isEmpty(tenantDomain))
			host += tenantDomain + "/";
		host += "oauth2/";
		// Any version other than 2 gives the path without a version segment.
		if (version == 2)
			host += "v2.0/";
		
		return host;
	}

	public static String adminConsentUrl(String cloud, String tenantDomain, int version) 
	{
		String host = getCloudHost(cloud);
		
		if (!StringUtil.isEmpty(tenantDomain))
			host += tenantDomain + "/";
		if (version == 2)
			host += "v2.0/";
		host += "adminconsent"; 
		
		return host;
	}

	public static boolean hasScope(boolean useDefault, String scope, String scopes, String resource) 
	{
		return hasScopes(useDefault, new String[] { scope }, scopes, resource);
	}
	
	public static boolean hasScopes(boolean useDefault, String[] scopes, String requestedScopes, String resource) 
	{
		// With useDefault set, the result is whether any given scope appears in the requested
		// list; otherwise it only checks that a resource was given.
		return useDefault 
				? StringUtil.containsAny(scopes, requestedScopes, true) 
				: !StringUtil.isEmpty(resource);

	}

	public static void requireValue(String value, String message) throws ValidationException 
	{
		if (StringUtil.isEmpty(value))
			throw new ValidationException(message + " is required to authenticate.");
	}
}
