package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This helper class is used in retrieving an ADFS cookie.
 */
public class FederatedAuth {
	/**
	 * This is the public method that will get the cookie. This method collaborates
	 * with others to perform the heavy lifting.
	 * @param user The user to log in as
	 * @param password The password of the specified user
	 * @param url The site URL whose host receives the token
	 * @param parameters The connection parameters
	 * @param stsUrl The ADFS STS URL the token request is sent to
	 * @param appliesTo The address the requested token applies to
	 * @param log The log to write output to
	 * @return The cookie string and the expiry time of the token.
	 * @throws ProviderException Any error that occurs.
	 */
	public static String[] authenticate(String user, String password,
			String url, AttributeReader parameters,
			String stsUrl, String appliesTo, LogWriter log)
					throws ProviderException {
		HttpRequestConfig httpConnection = 
				new HttpRequestConfig(parameters, log);
		
		String onlineUrl = StringUtil.extractHost(url, false);						
		String sustainsysUrl = "https://" + onlineUrl;
		httpConnection.setUrl(sustainsysUrl);
		
		String stsResponse = buildRequestEnvelope(
				httpConnection, stsUrl, appliesTo, user, password);
		
		String[] result = collectCookies(httpConnection, sustainsysUrl, stsResponse);
		
		return new String[] {result[0], result[1]};
	}

	private static String buildRequestEnvelope(HttpRequestConfig httpConnection,
			String stsUrl, String appliesTo, String user, String password)
					throws ProviderException {	
		
		httpConnection.setContentType("application/soap+xml");
		
		CalendarDate now = new CalendarDate();
    	String createdDateOut = "yyyy-MM-dd'T'HH:mm:sszzz";
    	String createTime = now.format(createdDateOut);
    	now.addMinutes(5);
    	String expiresTime = now.format(createdDateOut);
		
		// Ready to plug in the user information.
    	StringBuilder message = new StringBuilder();
    	message.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    	message.append("\r\n<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" " + 
    			"xmlns:a=\"http://www.w3.org/2005/08/addressing\" " +
    			"xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">");
    	message.append("\r\n  <s:Header>");
    	
    	message.append("\r\n    <a:Action s:mustUnderstand=\"1\">" + 
    			"http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue" + 
    			"</a:Action>");
    	message.append("\r\n    <a:ReplyTo>");
    	message.append("\r\n      <a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address>");
    	message.append("\r\n    </a:ReplyTo>");
    	message.append("\r\n    <a:To s:mustUnderstand=\"1\">" + 
    			stsUrl + "</a:To>");
    	message.append("\r\n    <o:Security s:mustUnderstand=\"1\" " +
    			"xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">");
    	message.append("\r\n      <u:Timestamp Id=\"Timestamp\">");
    	message.append("\r\n        <u:Created>" + createTime + "</u:Created>");
    	message.append("\r\n        <u:Expires>" + expiresTime + "</u:Expires>");
    	message.append("\r\n      </u:Timestamp>");
    	message.append("\r\n      <o:UsernameToken>");
    	message.append("\r\n        <o:Username>" + escapeXml(user) + "</o:Username>");
    	message.append("\r\n        <o:Password>" + escapeXml(password) + "</o:Password>");
    	message.append("\r\n      </o:UsernameToken>");
    	message.append("\r\n    </o:Security>");
    	message.append("\r\n  </s:Header>");
    	
    	message.append("\r\n  <s:Body>");
    	message.append("\r\n    <t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">");
    	message.append("\r\n      <wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">");
    	message.append("\r\n        <a:EndpointReference>");
    	message.append("\r\n          <a:Address>" + appliesTo + "</a:Address>");
        message.append("\r\n        </a:EndpointReference>");
    	message.append("\r\n      </wsp:AppliesTo>");
    	message.append("\r\n      <t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>");
    	message.append("\r\n      <t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>");
    	message.append("\r\n    </t:RequestSecurityToken>");
    	message.append("\r\n  </s:Body>");
    	message.append("\r\n</s:Envelope>");
    	HttpTransfer postData = 
    			new HttpTransfer(httpConnection);

    	postData.setBody(message.toString());
    	
    	httpConnection.setUrl(stsUrl);
        httpConnection.setRawPost(true);
        
        HttpCaller postRequester = 
        		new HttpCaller();
        
        String responseString =
        		postRequester.send(postData, "POST");
        return responseString;
	}

	/**
	 * Escapes the XML special characters of a value placed in the envelope.
	 */
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/* After the STS request was filed, the response must contain
	 * the following pieces of information before constructing the next HTTP request.
	 * 1. <t:RequestedSecurityToken>
	 *      Its assertion must be present; the whole RequestSecurityTokenResponse
	 *      element is then posted to the site.
	 * 2. <wsu:Expires>
	 *      The expiry time of the token, returned together with the cookies.
	 *      
	 * After the appropriate information is retrieved, the token is posted to the
	 * site's /_trust/ endpoint and the cookies it sets are collected.
	 */
	private static String[] collectCookies(HttpRequestConfig httpConnection,
			String sustainsysUrl, String stsResponse) throws ProviderException {
		
		XPathReader responseParser = 
				new XPathReader();
		
		responseParser.load(stsResponse);

		if(!responseParser.hasPath(
				"/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/Assertion")) {
			if(responseParser.hasPath(
					"/Envelope/Body/Fault/Detail/Text")) {
				responseParser.select(
						"/Envelope/Body/Fault/Detail/Text");
				throw new ProviderException("500", responseParser.getText());
			} else {
				throw new ProviderException(
						"500",
						"0 Unrecognized response when getting Federated Active " +
						"Directory authentication, please check your credentials.");
			}
		}

		if(!responseParser.hasPath(
				"/Envelope/Body/RequestSecurityTokenResponse/Lifetime/Expires")) {
			if(responseParser.hasPath(
					"/Envelope/Body/Fault/Detail/Text")) {
				responseParser.select(
						"/Envelope/Body/Fault/Detail/Text");
				throw new ProviderException("500", responseParser.getText());
			} else {
				throw new ProviderException(
					"500",
					"0 Unrecognized response when getting Federated Active " +
					"Directory authentication, please check your credentials.");
			}
		}
		
		responseParser.select(
				"/Envelope/Body/RequestSecurityTokenResponse/Lifetime/Expires");
		String easDateString = responseParser.getText();
		
		responseParser.select(
				"/Envelope/Body/RequestSecurityTokenResponse");
		
		httpConnection.setContentType("application/x-www-form-urlencoded");
		
		httpConnection.setUrl(sustainsysUrl + "/_trust/");
		
		HttpTransfer postForm =
				new HttpTransfer(httpConnection);
				
		postForm.addField("wresult", responseParser.getOuterXml());
        postForm.addField("wctx", sustainsysUrl);
        postForm.addField("wa", "wsignin1.0");
        
		try {
			postForm.execute();
		} catch (Exception e) {
			// do nothing
		} finally {
			postForm.close();
		}
		
		Hashtable table = postForm.getCookies();
		int counter = 0;
		StringBuilder cookies = new StringBuilder();
		Enumeration iter = table.keys();
		
		while (iter.hasMoreElements()) {
			if (counter > 0) {
				cookies.append(";");
			}

			String cookieName = StringUtil.asString(iter.nextElement());
			String cookieValue = StringUtil.asString(table.get(
					cookieName));

			cookies.append(cookieName).append("=").append(cookieValue);
			counter = counter + 1;
		}
		return new String[] {cookies.toString(), easDateString};
	}
}
