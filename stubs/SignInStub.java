package stubs;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the sign-in services the connectors use, on loopback (reached through CloudProxy
 * under the services' public hosts, or on its own port): the OAuth 2.0 authorization and token
 * endpoints of Microsoft Entra ID, Google and Box (authorization code with PKCE, refresh token,
 * client credentials and client assertion, password, and the JWT bearer assertion of a service
 * account checked with the public key the test gives); AWS STS AssumeRole (the call must be signed
 * with Signature Version 4 by the account's key pair) and AssumeRoleWithSAML, and Lake Formation
 * AssumeDecoratedRoleWithSAML; an ADFS WS-Trust endpoint (.../adfs/services/trust/...) that answers a
 * user name and password with a SAML assertion; Microsoft's STS for SharePoint Online (/extSTS.srf),
 * which gives a BPOSIDCRL token for a user name and password or an ADFS assertion; and the sites'
 * sign-in: the FedAuth cookie for the ADFS token posted to /_trust/ (on premises), the SPOIDCRL
 * cookie for a BPOSIDCRL token at /_vti_bin/idcrl.svc/. It issues the access token it is given, so that the storage stand-ins,
 * made with that token, accept the calls of a signed-in connector. Refusals come as each service
 * words them (invalid_grant, SignatureDoesNotMatch, an ID3242 SOAP fault...). Calls to a host it
 * does not serve itself go to the stand-in set with behind().
 */
public class SignInStub extends StubServer {
  /** The access token it issues. */
  public final String accessToken;
  /** The OAuth clients: client id to client secret ("" for a public client). */
  public final Map<String, String> clients = new ConcurrentHashMap<String, String>();
  /** The keys that sign JWT assertions: issuer (a service account's client_email, a client id) to public key. */
  public final Map<String, PublicKey> jwtKeys = new ConcurrentHashMap<String, PublicKey>();
  /** The key id (kid) a Box JWT must name, when set. */
  public String jwtKeyId;
  /** The user and password of the password grant and of ADFS. */
  public String user = "user@contoso.com";
  public String password = "secret";
  /** AWS: the account's long-term keys, the role, the SAML identity provider and assertion it accepts, the external id it wants. */
  public String awsAccessKey = "AKIDSTUB";
  public String awsSecretKey = "stubsecret";
  public String roleArn = "arn:aws:iam::123456789012:role/reader";
  public String principalArn = "arn:aws:iam::123456789012:saml-provider/adfs";
  public String samlAssertion = Base64.getEncoder().encodeToString("<samlp:Response>stub</samlp:Response>".getBytes(StandardCharsets.UTF_8));
  public String externalId;
  /** AWS: the temporary credentials it hands out. */
  public String tempAccessKey = "ASIASTUBTEMP";
  public String tempSecretKey = "tempsecret";
  public String sessionToken = "FwoGZXIvYXdzEStubSessionToken";
  /** SharePoint Online: the BPOSIDCRL token it accepts, and its cookies. */
  public String idcrlToken = "t=stub-binary-security-token";
  public String fedAuthCookie = "77u/stubFedAuth";
  public String spoIdcrlCookie = "VX1stubSPOIDCRL";

  private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
  private final Set<String> refreshTokens = Collections.synchronizedSet(new HashSet<String>());
  private final Set<String> assertions = Collections.synchronizedSet(new HashSet<String>());
  private final Map<String, StubServer> behind = new ConcurrentHashMap<String, StubServer>();
  private int serial;

  public SignInStub(File root, String accessToken) {
    super(root);
    this.accessToken = accessToken;
  }

  /** Sends the calls to a host that are not sign-in calls to another stand-in (a service on the same host). */
  public SignInStub behind(String host, StubServer stub) {
    behind.put(host.toLowerCase(), stub);
    return this;
  }

  /** A refresh token it accepts, as one it issued earlier. */
  public void addRefreshToken(String token) {
    refreshTokens.add(token);
  }

  private synchronized String next(String prefix) {
    return prefix + (++serial) + Long.toHexString(System.nanoTime() & 0xffffff);
  }

  @Override
  protected void serve(HttpExchange ex) throws Exception {
    String path = ex.getRequestURI().getPath();
    String host = host(ex).toLowerCase();
    if (host.startsWith("sts.")) {
      sts(ex);
    } else if (path.endsWith("/AssumeDecoratedRoleWithSAML")) {
      lakeFormation(ex);
    } else if (path.equals("/extSTS.srf")) {
      extSts(ex);
    } else if (path.contains("/adfs/services/trust")) {
      adfs(ex);
    } else if (path.equals("/_trust/") || path.equals("/_trust")) {
      trust(ex);
    } else if (path.startsWith("/_vti_bin/idcrl.svc")) {
      idcrl(ex);
    } else if (path.endsWith("/authorize") || path.endsWith("/o/oauth2/auth")) {
      String location = authorize(base(ex) + ex.getRequestURI());
      ex.getResponseHeaders().set("Location", location);
      send(ex, 302, null, new byte[0]);
    } else if (ex.getRequestMethod().equals("POST") && path.endsWith("/token")) {
      token(ex);
    } else if (behind.containsKey(host)) {
      behind.get(host).serve(ex);
    } else {
      send(ex, 404, "text/plain", "No sign-in endpoint at " + path);
    }
  }

  private static String base(HttpExchange ex) {
    return (ex instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + header(ex, "Host");
  }

  // ---- OAuth 2.0

  /**
   * The user's consent at an authorization URL: the redirect the browser is sent to, with a code
   * (or an error) for the client's redirect URI.
   */
  public String authorize(String url) {
    Map<String, String> q = new LinkedHashMap<String, String>();
    String raw = url.contains("?") ? url.substring(url.indexOf('?') + 1) : "";
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
      }
    }
    String redirect = q.getOrDefault("redirect_uri", "");
    String state = q.containsKey("state") ? "&state=" + java.net.URLEncoder.encode(q.get("state"), StandardCharsets.UTF_8) : "";
    String sep = redirect.contains("?") ? "&" : "?";
    if (!clients.containsKey(q.getOrDefault("client_id", ""))) {
      return redirect + sep + "error=unauthorized_client&error_description=" + java.net.URLEncoder.encode(
          "The client " + q.get("client_id") + " is not registered.", StandardCharsets.UTF_8) + state;
    }
    if (!"code".equals(q.get("response_type"))) {
      return redirect + sep + "error=unsupported_response_type" + state;
    }
    String code = next("code-");
    codes.put(code, new String[] { q.get("client_id"), redirect, q.get("code_challenge"), q.get("code_challenge_method") });
    return redirect + sep + "code=" + code + state;
  }

  private void token(HttpExchange ex) throws Exception {
    Map<String, String> form = form(body(ex));
    String basic = header(ex, "Authorization");
    if (basic.startsWith("Basic ")) {
      String[] pair = new String(Base64.getDecoder().decode(basic.substring(6)), StandardCharsets.UTF_8).split(":", 2);
      form.putIfAbsent("client_id", decode(pair[0]));
      form.putIfAbsent("client_secret", pair.length > 1 ? decode(pair[1]) : "");
    }
    String grant = form.getOrDefault("grant_type", "");
    String clientId = form.getOrDefault("client_id", "");
    boolean refresh = true;
    String scope = form.get("scope");
    if (grant.equals("authorization_code")) {
      String[] c = codes.remove(form.getOrDefault("code", ""));
      if (c == null || !c[0].equals(clientId)) {
        oauthError(ex, "invalid_grant", "The authorization code is invalid or has expired.");
        return;
      }
      if (c[1] != null && c[1].length() > 0 && !c[1].equals(form.getOrDefault("redirect_uri", ""))) {
        oauthError(ex, "invalid_grant", "The redirect_uri does not match the one of the authorization request.");
        return;
      }
      if (c[2] != null) {
        String verifier = form.getOrDefault("code_verifier", "");
        String expected = "S256".equals(c[3]) ? Base64.getUrlEncoder().withoutPadding().encodeToString(
            MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII))) : verifier;
        if (!expected.equals(c[2])) {
          oauthError(ex, "invalid_grant", "The code_verifier does not match the code_challenge.");
          return;
        }
      } else if (!secretMatches(clientId, form)) {
        oauthError(ex, "invalid_client", "The client secret is not valid.");
        return;
      }
    } else if (grant.equals("refresh_token")) {
      if (!refreshTokens.remove(form.getOrDefault("refresh_token", ""))) {
        oauthError(ex, "invalid_grant", "The refresh token is invalid or has been revoked.");
        return;
      }
    } else if (grant.equals("client_credentials")) {
      refresh = false;
      String assertion = form.get("client_assertion");
      String problem = assertion != null ? checkJwt(assertion, base(ex) + ex.getRequestURI().getPath(), clientId)
          : secretMatches(clientId, form) && clients.get(clientId).length() > 0 ? null : "The client secret is not valid.";
      if (problem != null) {
        oauthError(ex, "invalid_client", problem);
        return;
      }
    } else if (grant.equals("password")) {
      if (!user.equals(form.get("username")) || !password.equals(form.get("password"))) {
        oauthError(ex, "invalid_grant", "The user name or password is incorrect.");
        return;
      }
    } else if (grant.equals("urn:ietf:params:oauth:grant-type:jwt-bearer")) {
      refresh = false;
      String assertion = form.getOrDefault("assertion", "");
      String problem = checkJwt(assertion, base(ex) + ex.getRequestURI().getPath(), null);
      if (problem == null && host(ex).equalsIgnoreCase("api.box.com")) {
        problem = !secretMatches(clientId, form) ? "The client credentials are invalid."
            : claim(assertion, "box_sub_type") == null || claim(assertion, "sub") == null ? "The JWT lacks box_sub_type or sub."
            : jwtKeyId != null && !jwtKeyId.equals(jwtHeader(assertion, "kid")) ? "The public key id (kid) is not known." : null;
      } else if (problem == null && host(ex).endsWith("googleapis.com") && claim(assertion, "scope") == null) {
        problem = "The JWT has no scope.";
      }
      if (problem != null) {
        oauthError(ex, "invalid_grant", problem);
        return;
      }
      scope = claim(assertion, "scope");
    } else {
      oauthError(ex, "unsupported_grant_type", "The grant type " + grant + " is not supported.");
      return;
    }
    StringBuilder sb = new StringBuilder("{\"access_token\":").append(json(accessToken))
        .append(",\"token_type\":\"Bearer\",\"expires_in\":3600");
    if (refresh) {
      String rt = next("rt-");
      refreshTokens.add(rt);
      sb.append(",\"refresh_token\":").append(json(rt));
    }
    if (scope != null) {
      sb.append(",\"scope\":").append(json(scope));
    }
    send(ex, 200, "application/json", sb.append('}').toString());
  }

  private boolean secretMatches(String clientId, Map<String, String> form) {
    String secret = clients.get(clientId);
    return secret != null && (secret.length() == 0 || secret.equals(form.get("client_secret")));
  }

  private static void oauthError(HttpExchange ex, String error, String description) throws Exception {
    send(ex, error.equals("invalid_client") ? 401 : 400, "application/json", "{\"error\":" + json(error)
        + ",\"error_description\":" + json(description) + ",\"error_codes\":[70000]}");
  }

  /** Why a JWT assertion (RS256) is refused, or null: its signature, issuer key, audience and times are checked. */
  private String checkJwt(String jwt, String audience, String issuer) {
    try {
      String[] parts = jwt.split("\\.");
      if (parts.length != 3) {
        return "The assertion is not a JWT.";
      }
      if (!"RS256".equals(jwtHeader(jwt, "alg"))) {
        return "The JWT algorithm must be RS256.";
      }
      String iss = claim(jwt, "iss");
      PublicKey key = iss == null ? null : jwtKeys.get(iss);
      if (key == null || (issuer != null && !issuer.equals(iss))) {
        return "No key is registered for the issuer " + iss + ".";
      }
      Signature sig = Signature.getInstance("SHA256withRSA");
      sig.initVerify(key);
      sig.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
      if (!sig.verify(Base64.getUrlDecoder().decode(parts[2]))) {
        return "Invalid JWT Signature.";
      }
      if (!audience.equals(claim(jwt, "aud"))) {
        return "The JWT audience must be " + audience + ".";
      }
      long now = System.currentTimeMillis() / 1000;
      String exp = claim(jwt, "exp");
      String iat = claim(jwt, "iat");
      if (exp == null || Long.parseLong(exp) < now || (iat != null && Long.parseLong(iat) > now + 300)) {
        return "Invalid JWT: the token is expired or not yet valid.";
      }
      return null;
    } catch (Exception e) {
      return "The JWT could not be read: " + e.getMessage();
    }
  }

  private static String jwtPart(String jwt, int index) {
    return new String(Base64.getUrlDecoder().decode(jwt.split("\\.")[index]), StandardCharsets.UTF_8);
  }

  static String jwtHeader(String jwt, String name) {
    return member(jwtPart(jwt, 0), name);
  }

  /** A claim of a JWT (string or number), or null. */
  public static String claim(String jwt, String name) {
    return member(jwtPart(jwt, 1), name);
  }

  private static String member(String json, String name) {
    Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(-?\\d+)").matcher(json);
    return m.find() ? m.group(1) : jsonMember(json, name);
  }

  private static Map<String, String> form(String body) {
    Map<String, String> form = new LinkedHashMap<String, String>();
    for (String pair : body.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        form.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
            java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return form;
  }

  // ---- AWS

  private void sts(HttpExchange ex) throws Exception {
    boolean post = ex.getRequestMethod().equals("POST");
    String body = post ? body(ex) : "";
    Map<String, String> q = post ? form(body) : query(ex);
    String action = q.getOrDefault("Action", "");
    if (action.equals("AssumeRole")) {
      String denied = checkSignature(ex, body);
      if (denied != null) {
        awsError(ex, 403, denied.startsWith("InvalidClientTokenId") ? "InvalidClientTokenId" : "SignatureDoesNotMatch", denied);
      } else if (!roleArn.equals(q.get("RoleArn")) || (externalId != null && !externalId.equals(q.get("ExternalId")))) {
        awsError(ex, 403, "AccessDenied", "User: arn:aws:iam::123456789012:user/stub is not authorized to perform: sts:AssumeRole on resource: "
            + q.get("RoleArn"));
      } else {
        send(ex, 200, "text/xml", credentialsXml("AssumeRole", q.getOrDefault("RoleSessionName", "session")));
      }
    } else if (action.equals("AssumeRoleWithSAML")) {
      if (!roleArn.equals(q.get("RoleArn")) || !principalArn.equals(q.get("PrincipalArn"))) {
        awsError(ex, 400, "ValidationError", "The role or the identity provider is not known.");
      } else if (!samlAssertion.equals(q.get("SAMLAssertion"))) {
        awsError(ex, 400, "InvalidIdentityToken", "Invalid SAML response: the assertion could not be validated.");
      } else {
        send(ex, 200, "text/xml", credentialsXml("AssumeRoleWithSAML", "saml"));
      }
    } else {
      awsError(ex, 400, "InvalidAction", "Could not find operation " + action + " for version " + q.get("Version"));
    }
  }

  private String credentialsXml(String action, String session) {
    return "<" + action + "Response xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><" + action + "Result><Credentials>"
        + "<AccessKeyId>" + xml(tempAccessKey) + "</AccessKeyId><SecretAccessKey>" + xml(tempSecretKey) + "</SecretAccessKey>"
        + "<SessionToken>" + xml(sessionToken) + "</SessionToken><Expiration>" + iso(System.currentTimeMillis() + 3600000L)
        + "</Expiration></Credentials><AssumedRoleUser><Arn>" + xml(roleArn) + "/" + xml(session) + "</Arn></AssumedRoleUser></"
        + action + "Result><ResponseMetadata><RequestId>c6104cbe-af31-11e0-8154-cbc7ccf896c7</RequestId></ResponseMetadata></"
        + action + "Response>";
  }

  private static void awsError(HttpExchange ex, int status, String code, String message) throws Exception {
    send(ex, status, "text/xml", "<ErrorResponse xmlns=\"https://sts.amazonaws.com/doc/2011-06-15/\"><Error><Type>Sender</Type><Code>"
        + code + "</Code><Message>" + xml(message) + "</Message></Error><RequestId>0000</RequestId></ErrorResponse>");
  }

  private static final Pattern AUTH = Pattern.compile(
      "AWS4-HMAC-SHA256 Credential=([^/]+)/(\\d{8})/([^/]+)/([^/]+)/aws4_request, ?SignedHeaders=([^,]+), ?Signature=([0-9a-f]+)");

  /** Why the Signature Version 4 of the call is refused, or null when it is right. */
  private String checkSignature(HttpExchange ex, String body) throws Exception {
    Matcher m = AUTH.matcher(header(ex, "Authorization"));
    if (!m.matches()) {
      return "SignatureDoesNotMatch: the request is not signed with AWS Signature Version 4.";
    }
    if (!m.group(1).equals(awsAccessKey)) {
      return "InvalidClientTokenId: The security token included in the request is invalid.";
    }
    String amzDate = header(ex, "x-amz-date");
    StringBuilder headers = new StringBuilder();
    for (String h : m.group(5).split(";")) {
      headers.append(h).append(':').append((h.equals("host") ? header(ex, "Host") : header(ex, h)).trim()).append('\n');
    }
    TreeMap<String, String> q = new TreeMap<String, String>();
    String raw = ex.getRequestURI().getRawQuery();
    StringBuilder query = new StringBuilder();
    java.util.List<String> pairs = new java.util.ArrayList<String>();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        pairs.add(enc(decode(eq < 0 ? pair : pair.substring(0, eq))) + "=" + enc(eq < 0 ? "" : decode(pair.substring(eq + 1))));
      }
    }
    Collections.sort(pairs);
    query.append(String.join("&", pairs));
    String canonical = ex.getRequestMethod() + "\n" + ex.getRequestURI().getRawPath() + "\n" + query + "\n" + headers + "\n"
        + m.group(5) + "\n" + hex(MessageDigest.getInstance("SHA-256").digest(body.getBytes(StandardCharsets.UTF_8)));
    String scope = m.group(2) + "/" + m.group(3) + "/" + m.group(4) + "/aws4_request";
    String toSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n"
        + hex(MessageDigest.getInstance("SHA-256").digest(canonical.getBytes(StandardCharsets.UTF_8)));
    byte[] k = hmac(("AWS4" + awsSecretKey).getBytes(StandardCharsets.UTF_8), m.group(2));
    k = hmac(hmac(hmac(k, m.group(3)), m.group(4)), "aws4_request");
    if (!amzDate.startsWith(m.group(2)) || !hex(hmac(k, toSign)).equals(m.group(6))) {
      return "SignatureDoesNotMatch: The request signature we calculated does not match the signature you provided.";
    }
    return null;
  }

  private static String enc(String s) {
    return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
  }

  private static byte[] hmac(byte[] key, String data) throws Exception {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
  }

  private static String hex(byte[] b) {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) {
      sb.append(String.format("%02x", x & 0xff));
    }
    return sb.toString();
  }

  private void lakeFormation(HttpExchange ex) throws Exception {
    String body = body(ex);
    if (!roleArn.equals(jsonMember(body, "RoleArn")) || !principalArn.equals(jsonMember(body, "PrincipalArn"))
        || !samlAssertion.equals(jsonMember(body, "SAMLAssertion"))) {
      send(ex, 400, "application/x-amz-json-1.1", "{\"__type\":\"AccessDeniedException\",\"Message\":\"The SAML assertion or role is not valid.\"}");
      return;
    }
    send(ex, 200, "application/json", "{\"AccessKeyId\":" + json(tempAccessKey) + ",\"SecretAccessKey\":" + json(tempSecretKey)
        + ",\"SessionToken\":" + json(sessionToken) + ",\"Expiration\":" + (System.currentTimeMillis() / 1000 + 3600) + "}");
  }

  // ---- ADFS and SharePoint Online

  private void adfs(HttpExchange ex) throws Exception {
    String body = body(ex);
    String username = element(body, "Username");
    String pass = element(body, "Password");
    String appliesTo = element(body, "Address", body.indexOf("AppliesTo"));
    if (!user.equals(username) || !password.equals(pass)) {
      send(ex, 500, "application/soap+xml", "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><s:Fault>"
          + "<s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en-US\">ID3242: The security token could not "
          + "be authenticated or authorized.</s:Text></s:Reason><s:Detail><Text>ID3242: The security token could not be "
          + "authenticated or authorized.</Text></s:Detail></s:Fault></s:Body></s:Envelope>");
      return;
    }
    String id = next("_assertion-");
    assertions.add(id);
    long now = System.currentTimeMillis();
    send(ex, 200, "application/soap+xml", "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\" "
        + "xmlns:a=\"http://www.w3.org/2005/08/addressing\" xmlns:u=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
        + "<s:Header><a:Action s:mustUnderstand=\"1\">http://schemas.xmlsoap.org/ws/2005/02/trust/RSTR/Issue</a:Action></s:Header><s:Body>"
        + "<t:RequestSecurityTokenResponse xmlns:t=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"><t:Lifetime><wsu:Created "
        + "xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">" + iso(now)
        + "</wsu:Created><wsu:Expires xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
        + iso(now + 3600000L) + "</wsu:Expires></t:Lifetime><wsp:AppliesTo xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\">"
        + "<wsa:EndpointReference xmlns:wsa=\"http://www.w3.org/2005/08/addressing\"><wsa:Address>" + xml(appliesTo)
        + "</wsa:Address></wsa:EndpointReference></wsp:AppliesTo><t:RequestedSecurityToken><saml:Assertion MajorVersion=\"1\" "
        + "MinorVersion=\"1\" AssertionID=\"" + id + "\" Issuer=\"http://adfs.stub/adfs/services/trust\" IssueInstant=\"" + iso(now)
        + "\" xmlns:saml=\"urn:oasis:names:tc:SAML:1.0:assertion\"><saml:AttributeStatement><saml:Subject><saml:NameIdentifier>"
        + xml(username) + "</saml:NameIdentifier></saml:Subject></saml:AttributeStatement></saml:Assertion></t:RequestedSecurityToken>"
        + "<t:TokenType>urn:oasis:names:tc:SAML:1.0:assertion</t:TokenType></t:RequestSecurityTokenResponse></s:Body></s:Envelope>");
  }

  /** The text of the first element of a local name (after a position), or "". */
  private static String element(String xml, String name, int from) {
    Matcher m = Pattern.compile("<(?:[\\w-]+:)?" + name + "(?:\\s[^>]*)?>([^<]*)</").matcher(xml);
    return m.find(Math.max(0, from)) ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
        .replace("&apos;", "'").replace("&amp;", "&") : "";
  }

  private static String element(String xml, String name) {
    return element(xml, name, 0);
  }

  /** Microsoft's STS for SharePoint Online: a user name and password, or an assertion of the ADFS, give the BPOSIDCRL token. */
  private void extSts(HttpExchange ex) throws Exception {
    String body = body(ex);
    Matcher id = Pattern.compile("AssertionID=\"([^\"]+)\"").matcher(body);
    boolean known = id.find() ? assertions.contains(id.group(1)) : user.equals(element(body, "Username")) && password.equals(element(body, "Password"));
    if (!known) {
      send(ex, 500, "application/soap+xml", "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\" "
          + "xmlns:psf=\"http://schemas.microsoft.com/Passport/SoapServices/SOAPFault\"><S:Body><S:Fault><S:Code><S:Value>S:Sender</S:Value>"
          + "</S:Code><S:Reason><S:Text xml:lang=\"en-US\">Authentication Failure</S:Text></S:Reason><S:Detail><psf:error>"
          + "<psf:value>0x80048821</psf:value><psf:internalerror><psf:code>0x80041012</psf:code><psf:text>AADSTS50126: Error "
          + "validating credentials due to invalid username or password.</psf:text></psf:internalerror></psf:error></S:Detail>"
          + "</S:Fault></S:Body></S:Envelope>");
      return;
    }
    long now = System.currentTimeMillis();
    send(ex, 200, "application/soap+xml", "<S:Envelope xmlns:S=\"http://www.w3.org/2003/05/soap-envelope\" "
        + "xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" "
        + "xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\" "
        + "xmlns:wst=\"http://schemas.xmlsoap.org/ws/2005/02/trust\"><S:Body><wst:RequestSecurityTokenResponse><wst:TokenType>"
        + "urn:passport:compact</wst:TokenType><wst:Lifetime><wsu:Created>" + iso(now) + "</wsu:Created><wsu:Expires>"
        + iso(now + 86400000L) + "</wsu:Expires></wst:Lifetime><wst:RequestedSecurityToken><wsse:BinarySecurityToken Id=\"Compact0\">"
        + xml(idcrlToken) + "</wsse:BinarySecurityToken></wst:RequestedSecurityToken></wst:RequestSecurityTokenResponse></S:Body></S:Envelope>");
  }

  private void trust(HttpExchange ex) throws Exception {
    Map<String, String> f = form(body(ex));
    Matcher id = Pattern.compile("AssertionID=\"([^\"]+)\"").matcher(f.getOrDefault("wresult", ""));
    if (!"wsignin1.0".equals(f.get("wa")) || !id.find() || !assertions.contains(id.group(1))) {
      send(ex, 403, "text/html", "<html><body>403 FORBIDDEN: the sign-in token is not valid.</body></html>");
      return;
    }
    ex.getResponseHeaders().add("Set-Cookie", "FedAuth=" + fedAuthCookie + "; path=/; secure; HttpOnly");
    ex.getResponseHeaders().add("Set-Cookie", "rtFa=" + fedAuthCookie.replace("FedAuth", "rtFa") + "; domain=sharepoint.com; path=/; secure; HttpOnly");
    send(ex, 200, "text/html", "<html><body>Signed in.</body></html>");
  }

  private void idcrl(HttpExchange ex) throws Exception {
    if (!header(ex, "Authorization").equals("BPOSIDCRL " + idcrlToken)) {
      ex.getResponseHeaders().set("x-ms-diagnostics", "2000003;reason=\"The ticket is not valid.\";category=\"invalid-request\"");
      send(ex, 401, "text/plain", "The BPOSIDCRL token is not valid.");
      return;
    }
    ex.getResponseHeaders().add("Set-Cookie", "SPOIDCRL=" + spoIdcrlCookie + "; path=/; secure; HttpOnly");
    send(ex, 200, "text/plain", "");
  }
}
