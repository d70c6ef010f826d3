package RenvaLin;

/**
 * The SharePoint Online sign-in of a SharePoint session (SPOnlineAuth): the user name and password go
 * to the Microsoft security token service (SPOnlineSTS, https://login.microsoftonline.com/extSTS.srf
 * by default) in a WS-Trust request for the site; with SPOnlineSSO the STS is the organisation's
 * (ADFS), whose SAML assertion is then exchanged at the Microsoft STS. The binary security token it
 * gives is turned into the site's SPOIDCRL cookie at /_vti_bin/idcrl.svc/ (SamlAuthConnection).
 * SPOnlineSecurityCookies gives the cookies (signing in on first use, or as set), SPOnlineSecurityExpires
 * their expiry, RecordToString the exchanges.
 */
public class SharePointAdapter extends ConfigurableRequest {
  public static final String MICROSOFT_STS = "https://login.microsoftonline.com/extSTS.srf";
  private String user = "";
  private String password = "";
  private boolean onlineAuth;
  private boolean sso;
  private boolean useSystemSspi;
  private String sts = "";
  private String cookies = "";
  private String expires = "";
  private final StringBuilder record = new StringBuilder();

  public SharePointAdapter(Object owner) {
    super(owner);
  }

  public String getDefaultName() {
    return "SharePointOnline";
  }

  @Override
  public void setUser(String user) {
    this.user = user == null ? "" : user;
    super.setUser(user);
  }

  @Override
  public void setPassword(String password) {
    this.password = password == null ? "" : password;
    super.setPassword(password);
  }

  protected String handleConfig(OptionSet setting) throws ProviderException {
    if (setting.is("SPOnlineAuth")) {
      if (setting.isQuery()) return String.valueOf(onlineAuth);
      onlineAuth = setting.getBoolean();
    } else if (setting.is("SPOnlineSTS")) {
      if (setting.isQuery()) return sts;
      sts = setting.getValue();
    } else if (setting.is("SPOnlineSSO")) {
      if (setting.isQuery()) return String.valueOf(sso);
      sso = setting.getBoolean();
    } else if (setting.is("UseSystemSSPI")) {
      if (setting.isQuery()) return String.valueOf(useSystemSspi);
      useSystemSspi = setting.getBoolean();
    } else if (setting.is("RecordToString") && setting.isQuery()) {
      return record.toString();
    } else if (setting.is("SPOnlineSecurityCookies")) {
      if (!setting.isQuery()) {
        cookies = setting.getValue();
      } else if (cookies.length() == 0 && onlineAuth) {
        signIn();
      }
      return setting.isQuery() ? cookies : "";
    } else if (setting.is("SPOnlineSecurityExpires")) {
      if (setting.isQuery()) return expires;
      expires = setting.getValue();
    } else {
      return null;
    }
    return "";
  }

  private void signIn() throws ProviderException {
    String site = getSiteUrl();
    if (StringUtil.isEmpty(site)) {
      throw new ProviderException("SharePoint Exception", "The site URL cannot be empty.");
    }
    if (useSystemSspi && StringUtil.isEmpty(password)) {
      throw new ProviderException("SharePoint Exception", "UseSystemSSPI signs in with the Windows user, which Java does not have: give User and Password.");
    }
    java.net.URI uri = java.net.URI.create(site);
    String application = uri.getScheme() + "://" + uri.getAuthority();
    String security = "<o:UsernameToken><o:Username>" + escape(user) + "</o:Username><o:Password>" + escape(password)
        + "</o:Password></o:UsernameToken>";
    if (sso) {
      if (StringUtil.isEmpty(sts)) {
        throw new ProviderException("SharePoint Exception", "The STS URL of the identity provider (SPOnlineSTS) is required for single sign-on.");
      }
      XPathReader assertion = issue(sts, security, "urn:federation:MicrosoftOnline");
      assertion.select("/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/Assertion");
      security = assertion.getOuterXml();
    }
    XPathReader answer = issue(sso || StringUtil.isEmpty(sts) ? MICROSOFT_STS : sts, security, application);
    answer.select("/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken/BinarySecurityToken");
    String token = answer.getText();
    if (answer.hasPath("/Envelope/Body/RequestSecurityTokenResponse/Lifetime/Expires")) {
      answer.select("/Envelope/Body/RequestSecurityTokenResponse/Lifetime/Expires");
      expires = answer.getText();
    }
    SamlAuthConnection idcrl = new SamlAuthConnection(getConnection(), null);
    idcrl.config("ApplicationUrn=" + application);
    idcrl.config("SAMLToken=" + token);
    try {
      cookies = idcrl.config("SPOnlineCookie");
    } finally {
      record.append(idcrl.config("RawRequest")).append(idcrl.config("RawResponse"));
    }
  }

  /** A WS-Trust Issue request to the STS for the address, signed in with the security header; the token response. */
  private XPathReader issue(String stsUrl, String security, String appliesTo) throws ProviderException {
    String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" "
        + "xmlns:a=\"http://www.w3.org/2005/08/addressing\" "
        + "xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\"><s:Header>"
        + "<a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RST/Issue</a:Action>"
        + "<a:ReplyTo><a:Address>http://www.w3.org/2005/08/addressing/anonymous</a:Address></a:ReplyTo>"
        + "<a:To s:mustUnderstand=\"1\">" + escape(stsUrl) + "</a:To><o:Security s:mustUnderstand=\"1\" "
        + "xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">" + security
        + "</o:Security></s:Header><s:Body><t:RequestSecurityToken xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\">"
        + "<wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\"><a:EndpointReference><a:Address>"
        + escape(appliesTo) + "</a:Address></a:EndpointReference></wsp:AppliesTo>"
        + "<t:KeyType>http://schemas.xmlsoap.org/ws/2005/05/identity/NoProofKey</t:KeyType>"
        + "<t:RequestType>http://schemas.xmlsoap.org/ws/2005/02/trust/Issue</t:RequestType>"
        + "</t:RequestSecurityToken></s:Body></s:Envelope>";
    Connection2 context = getConnection() == null ? new Connection2() : getConnection();
    HttpRequestConfig request = new HttpRequestConfig(ConfigValidator.getHttpOptions(context), context.getLogger());
    request.setUrl(stsUrl);
    request.setContentType("application/soap+xml; charset=utf-8");
    request.setBody(envelope);
    HttpTransfer transfer = new HttpTransfer(request);
    String response = new HttpCaller().send(transfer, "POST");
    record.append("POST ").append(stsUrl).append(" -> ").append(transfer.getStatus()).append("\r\n");
    XPathReader xml = new XPathReader();
    xml.load(response);
    if (!xml.hasPath("/Envelope/Body/RequestSecurityTokenResponse/RequestedSecurityToken")) {
      String[] texts = { "/Envelope/Body/Fault/Detail/error/internalerror/text", "/Envelope/Body/Fault/Detail/Text",
          "/Envelope/Body/Fault/Reason/Text" };
      for (String path : texts) {
        if (xml.hasPath(path)) {
          xml.select(path);
          throw new ProviderException("SharePoint Exception", "SharePoint Online sign-in failed at " + stsUrl + ": " + xml.getText().trim());
        }
      }
      throw new ProviderException("SharePoint Exception", "The security token service " + stsUrl + " gave no token.");
    }
    return xml;
  }

  private static String escape(String s) {
    return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }
}
