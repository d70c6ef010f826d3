/*
 * Handles SAML-based sign-in on top of HttpConnection2. The config method reads and writes
 * settings by key name, and the SPOnlineCookie key sends the stored SAML token to an IDCRL
 * endpoint under the application URN and returns the first cookie received. Each such request adds
 * its raw request and response text to logs that the RawRequest and RawResponse keys return.
 * Credentials go to an internal BasicAuthSession, the WriterOptions2 output callbacks do nothing,
 * and several setters only throw.
 */
package RenvaLin;

import java.util.Vector;

/**
 * Saml authentication mechanism
 *
 */
public class SamlAuthConnection extends HttpConnection2 implements WriterOptions2 {
    private int maxRetries= 5;

    private String applicationUrn = "";
    private String endpointPrefix = "";
    private String sharedSecret = "";
    private String clientPolicy = "";
    private String tokenType = "";
    private String issuerName = "";
    private String samlVersion = "";
    private String userRealmValue = "";
    private int assertionCount;
    private Vector audienceValues;
    private StringList audienceRestriction = new StringList();
    private String sessionCookie = "";
    private String nameIdFormat = "";
    private String returnUrl = "";
    private String userRealm = "";
    private String spOnlineCookieValue = "";
    private String samlToken = "";

    /**
     * Receives the credentials passed to setCredentials; the constructor creates it with this
     * connection and the same properties.
     */
    private BasicAuthSession authSession ;
    private Connection2 proxyConfig;
    private boolean decryptAssertion;
    private String ssoDomain;
    /**
     * Created on first use by the log helpers and appended to on every cookie request, so entries
     * accumulate across calls.
     */
    private StringBuffer rawRequestLog;
    private StringBuffer rawResponseLog;

    private String claimNameType = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/name";
    private String assertionXPath = "/Assertion";
    private String encryptedAssertionXPath = "/EncryptedAssertion";

    private String idcrlType = "";
    private String idcrlEndPoint = "";
    private String idcrlRootDomain = "";
    private String idcrlPolicy = "";


    /**
     * The handle object is also kept as the Connection2 proxyConfig, so it must be a Connection2
     * or the cast throws ClassCastException.
     */
    public SamlAuthConnection(Object ph, Object prop) {
        super(ph, prop);
        authSession = new BasicAuthSession (this, prop);
        authSession.setInternalUse (true);
        proxyConfig = (Connection2)ph;

        audienceValues = new Vector();
        assertionCount = 0;			
        setInternalUse (true);
    }

    public String getApplicationUrn() {
        return applicationUrn;
    }

    public String getUserRealm() {
        return userRealm;
    }

    public void setUserRealm(String userRealm) {
        this.userRealm = userRealm;
    }

    /**
     * Query keys return the current value; other keys store the new value and then reach the final
     * return of "". Keys not listed here go to the superclass.
     */
    @Override
    protected String config(OptionSet key) throws CompressionException {
        if (key.is("DecryptAssertion")) {
            if (key.isQuery())
                return "" + decryptAssertion;
            decryptAssertion = key.getBoolean();
        }
        else if (key.is("RawRequest")) {
            // RawRequest and RawResponse are read-only here: setting them changes nothing and
            // returns "".
            if (key.isQuery())
                return "" + (rawRequestLog != null ? rawRequestLog.toString() : "");
        }
        else if (key.is("RawResponse")) {
            if (key.isQuery())
                return "" + (rawResponseLog != null ? rawResponseLog.toString() : "");
        }
        else if (key.is("UserRealm")) {
            if (key.isQuery())
                return "" + getUserRealm();
            setUserRealm(key.getValue());
        }
        else if (key.is("SSODomain")) {
            // Unlike most keys, this returns the field as is, so an unset SSODomain yields null
            // rather than "".
            if (key.isQuery())
                return ssoDomain;
            ssoDomain = key.getValue();
        }
        else if (key.is("IDCRL_Type")) {
            // The IDCRL_* keys can only be queried. A set request is ignored and returns "", so
            // these values cannot be changed through config.
            if (key.isQuery())
                return "" + idcrlType;
        }
        else if (key.is("IDCRL_EndPoint")) {
            if (key.isQuery())
                return "" + idcrlEndPoint;
        }
        else if (key.is("IDCRL_RootDomain")) {
            if (key.isQuery())
                return "" + idcrlRootDomain;
        }
        else if (key.is("IDCRL_Policy")) {
            if (key.isQuery())
                return "" + idcrlPolicy;
        }
        else if (key.is("ApplicationUrn")) {
            if (key.isQuery())
                return applicationUrn;
            applicationUrn = key.getValue();
        }
        else if (key.is("SAMLToken")) {
            if (key.isQuery())
                return samlToken;
            // Stored through getRawValue rather than getValue, as ApplicationUrn and the other
            // keys are.
            samlToken = key.getRawValue();
        }
        else if (key.is("SPOnlineCookie")) {
            // Sends the cookie request on every access, whether or not the key is a query.
            return fetchSpOnlineCookie();
        }
        else if (key.is("AssertionXPath")) {
            if (key.isQuery())
                return assertionXPath;
            assertionXPath = key.getValue();
        }
        else if (key.is("EncryptedAssertionXPath")) {
            if (key.isQuery())
                return encryptedAssertionXPath;
            encryptedAssertionXPath = key.getValue();
        }
        else if (key.is("AssertionAudienceCount") && key.isQuery()) {
            return audienceRestriction.size() + "";
        }
        else if (key.is("AssertionAudienceValue") && key.isQuery()) {
            return audienceRestriction.get(key.getIndex());
        }
        else
            return super.config(key);

        return "";
    }

    public String getSamlToken() {
        return samlToken;
    }

    private String fetchSpOnlineCookie() {		
        String spOnlineCookie = "";

        String appUrn = getApplicationUrn();
        // A request cannot be built without a base URN, so this throws error 602 before any
        // request is prepared.
        if (StringUtil2.isEmpty(appUrn))
            throw new CompressionException(602, "Application URN must be set.");

        String endpointPath = idcrlEndPoint;
        if (StringUtil2.isEmpty(endpointPath))
            endpointPath = "/_vti_bin/idcrl.svc/";

        String samlToken = getSamlToken();

        // The local copy drops the wrapper element and keeps the text between the first '>' and
        // the last "</". For example, <wsse:BinarySecurityToken
        // a='1'>XYZ</wsse:BinarySecurityToken> becomes XYZ, and the samlToken field keeps the
        // wrapped form.
        if(samlToken.startsWith("<wsse:BinarySecurityToken")) {
            samlToken = samlToken.substring(samlToken.indexOf('>') + 1, samlToken.lastIndexOf("</"));
        }
        setPostData(postData);
        setRequestType(1);
        setCharset("utf-8");
        // need to add a space between the type and the saml token.
        String tokenType = idcrlType;
        if (StringUtil2.isEmpty(tokenType))
            tokenType = "BPOSIDCRL";
        // The header value is the type, one space, then the token, for example "BPOSIDCRL XYZ"
        // when no IDCRL type is set.
        setAuthorization(tokenType + " " + samlToken);
        setOtherHeaders("");
        try
        {
            sendRequest(appUrn + endpointPath);

            String cookie = "";
            // Only the first cookie is returned; with no cookies the result is "".
            if (getCookieCount() > 0)
            {
                cookie = getCookie(0).toString();
            }
            spOnlineCookie = cookie; 
        }
        finally
        {
            // The finally block records the exchange even when sendRequest throws, so the raw logs
            // also cover failed attempts.
            appendRawRequestLog();
            appendRawResponseLog();
        }
        return spOnlineCookie;
    }

    private void appendRawRequestLog() {
        if (rawRequestLog == null) {
            rawRequestLog = new StringBuffer();
        }

        // Logs requestData when it is present, otherwise postData, and then the request headers.
        // The entry ends with a separator line.
        byte[] reqBytes = requestData != null ? requestData : postData;

        rawRequestLog.append(StringUtil2.toText (reqBytes));
        rawRequestLog.append(StringUtil2.toText (requestHeaders.toBytes()));
        rawRequestLog.append("\r\n====================\r\n");
    }

    private void appendRawResponseLog() {
        if (rawResponseLog == null) {
            rawResponseLog = new StringBuffer();
        }

        // Each entry holds the status line, the headers and the body as text, followed by the same
        // separator line.
        rawResponseLog.append(getStatusLine());
        rawResponseLog.append("\r\n");
        rawResponseLog.append(getResponseHeaders());
        rawResponseLog.append("\r\n");
        rawResponseLog.append(StringUtil2.toText (getResponseBody()));
        rawResponseLog.append("\r\n====================\r\n");
    }

    /**
     * These output callbacks are empty, so anything written through this object as a
     * WriterOptions2 is discarded.
     */
    @Override
    public void putString(String v) { }
    @Override
    public void putRaw(String v) { }
    @Override
    public void putElement(String k, String v, String ns, boolean role) { }
    @Override
    public void putComment(String v) { }
    @Override
    public void putValues(String k, String[] values) { }
    @Override
    public void putCData(String v) {  }
    @Override
    public void startElement(String v) { }
    @Override
    public void endElement(String v) { }
    @Override
    public void putAttribute(String k, String v) { }
    @Override
    public void writeElement(String k, String v, String ns, boolean role) { }
    @Override
    public void putNamespace(String k, String v) { }

    public void setCredentials(String v) {
        authSession.setCredentials (v);
    }
    /**
     * This setter and the three that follow always throw CompressionException with code -1.
     */
    public void setUnsupportedClientId (String v) {
        throw new CompressionException (-1, "not supported.");
    }
    public void setUnsupportedClientSecret (String v) {
        throw new CompressionException (-1, "not supported.");
    }
    public void setUnsupportedPolicy (String v) {
        throw new CompressionException (-1, "not supported.");
    }
    public void setUnsupportedToken (String v) {
        throw new CompressionException (-1, "not supported.");
    }		
}
