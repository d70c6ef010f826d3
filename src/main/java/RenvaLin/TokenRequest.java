package RenvaLin;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * An OAuth 2.0 client for one sign-in: the authorization URL a user opens, and the token
 * request (authorization code, refresh token, client credentials, or a JWT assertion signed
 * with RS256) whose JSON answer gives the access token.
 */
public class TokenRequest {
  private String version = "2.0";
  private String grantType = "authorization_code";
  private String authUrl;
  private String tokenUrl;
  private String clientId;
  private String clientSecret;
  private String redirectUri;
  private String scope;
  private String code;
  private String refreshToken;
  private String state;
  private String successMessage = "";
  private String failureMessage = "";
  private boolean jwt;
  private int expirySeconds = 3600;
  private String algorithm = "RS256";
  private String privateKey;
  private String passphrase;
  private String enterpriseId;
  private String certStoreType;
  private String certSubject;
  private Hashtable claims = new Hashtable();
  private Hashtable headers = new Hashtable();
  private final Hashtable<String, Object> response = new Hashtable<String, Object>();
  private final Hashtable<String, String> extraParams = new Hashtable<String, String>();
  private AttributeReader settings = new AttributeReader();
  private final Hashtable<String, String> values = new Hashtable<String, String>();
  private boolean usePkce;
  private String pkceMethod = "SHA256";
  private String pkceVerifier;
  private boolean hideRequest = true;
  private String audience;
  private String issuer;
  private long testTick;
  private LogWriter logger;

  /** A request filled from the input of the operation (client_id, client_secret, callback_url, scope, code, refresh_token...). */
  public static TokenRequest create(Connection2 context) {
    TokenRequest r = new TokenRequest();
    AttributeReader in = context.getProperties();
    r.settings = in;
    ConnectionBase conn = (ConnectionBase) context.getAttribute("connection");
    r.clientId = first(in.get("client_id"), in.get("OAuthClientId"), conn == null ? null : conn.get("OAuthClientId"));
    r.clientSecret = first(in.get("client_secret"), in.get("OAuthClientSecret"), conn == null ? null : conn.get("OAuthClientSecret"));
    r.redirectUri = first(in.get("callback_url"), in.get("redirect_uri"), in.get("CallbackURL"), conn == null ? null : conn.get("CallbackURL"));
    r.scope = first(in.get("scope"), conn == null ? null : conn.get("Scope"), null);
    r.code = first(in.get("code"), in.get("Verifier"), conn == null ? null : conn.get("OAuthVerifier"));
    r.refreshToken = first(in.get("refresh_token"), in.get("oauthrefreshtoken"), conn == null ? null : conn.get("OAuthRefreshToken"));
    r.state = in.get("state");
    r.authUrl = first(in.get("OAuthAuthorizationURL"), conn == null ? null : conn.get("OAuthAuthorizationURL"), null);
    r.tokenUrl = first(in.get("OAuthAccessTokenURL"), conn == null ? null : conn.get("OAuthAccessTokenURL"), null);
    r.logger = conn == null ? null : conn.getLogWriter();
    for (String name : in.keys()) {
      if (name.toLowerCase().startsWith("param:") && !StringUtil.isEmpty(in.get(name))) {
        r.setParam(name.substring(6), in.get(name));
      }
    }
    if ("REFRESH".equalsIgnoreCase(first(in.get("GrantType"), in.get("grant_type"), null))) {
      r.grantType = "refresh_token";
    }
    return r;
  }

  static String first(String a, String b, String c) {
    return !StringUtil.isEmpty(a) ? a : !StringUtil.isEmpty(b) ? b : c;
  }

  static String first(String a, String b, String c, String d) {
    return first(a, b, first(c, d, null));
  }

  public void setVersion(String version) { this.version = version; }
  public void setGrantType(String grantType) { this.grantType = grantType; }
  public String getGrantType() { return grantType; }
  public void setAuthUrl(String authUrl) { this.authUrl = authUrl; }
  public void setTokenUrl(String tokenUrl) { this.tokenUrl = tokenUrl; }
  public String getTokenUrl() { return tokenUrl; }
  public void setClientId(String clientId) { this.clientId = clientId; }
  public String getClientId() { return clientId; }
  public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
  /** An empty value keeps the one the input gave (setCode, setRefreshToken likewise). */
  public void setRedirectUri(String redirectUri) { if (!StringUtil.isEmpty(redirectUri)) this.redirectUri = redirectUri; }
  public void setScope(String scope) { this.scope = scope; }
  public String getScope() { return scope; }
  public void setCode(String code) { if (!StringUtil.isEmpty(code)) this.code = code; }
  public String getCode() { return code; }
  public void setRefreshToken(String refreshToken) { if (!StringUtil.isEmpty(refreshToken)) this.refreshToken = refreshToken; }
  public void setState(String state) { this.state = state; }
  public void setSuccessMessage(String m) { this.successMessage = m; }
  public void setFailureMessage(String m) { this.failureMessage = m; }
  public String getFailureMessage() { return failureMessage; }
  public void setJwt(boolean jwt) { this.jwt = jwt; }
  /** The aud claim of the JWT assertion (the token URL when unset). */
  public void setJwtAudience(String audience) { this.audience = audience; }
  /** The iss claim of the JWT assertion (the client id when unset), as a service account's client_email. */
  public void setJwtIssuer(String issuer) { this.issuer = issuer; }
  /** A fixed issue time (Unix seconds) of the JWT assertion, for offline tests; 0 for the clock. */
  public void setJwtTestTick(long tick) { this.testTick = tick; }
  /** Whether the token request's form stays out of the log (it holds secrets); true unless set otherwise. */
  public void setHideRequest(Boolean hide) { this.hideRequest = hide == null || hide.booleanValue(); }
  /** Proof Key for Code Exchange (RFC 7636): a code_challenge goes with the authorization URL, the verifier with the code. */
  public void setUsePkce(boolean usePkce) { this.usePkce = usePkce; }
  /** SHA256 (code_challenge_method S256) or PLAIN. */
  public void setPkceMethod(String method) { this.pkceMethod = method; }
  public void setPkceVerifier(String verifier) { this.pkceVerifier = verifier; }
  public String getPkceVerifier() { return pkceVerifier; }
  /** The settings the request was made from (its input). */
  public AttributeReader getConfig() { return settings; }
  /** The values of the last answer of the token endpoint, an error answer too (error, error_description...). */
  public Hashtable<String, String> getValues() { return values; }

  /** The lifetime of the access token in seconds, as the answer gave it ("" when it gave none). */
  public String getExpiresIn() {
    Object e = response.get("expires_in");
    return e == null ? "" : e.toString();
  }

  /** The PKCE code challenge of the verifier (made here when none was given). */
  private String pkceChallenge() throws ProviderException {
    if (StringUtil.isEmpty(pkceVerifier)) {
      byte[] random = new byte[32];
      new java.security.SecureRandom().nextBytes(random);
      pkceVerifier = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(random);
    }
    if ("PLAIN".equalsIgnoreCase(pkceMethod)) {
      return pkceVerifier;
    }
    try {
      byte[] hash = java.security.MessageDigest.getInstance("SHA-256").digest(StringUtil.getBytes(pkceVerifier, "US-ASCII"));
      return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new ProviderException("OAuthException", e.getMessage(), e);
    }
  }
  public void setJwtEnabled(boolean enabled) { this.jwt = enabled; }
  public boolean isJwt() { return jwt; }
  public void setExpirySeconds(int s) { this.expirySeconds = s; }
  public void setAlgorithm(String algorithm) { this.algorithm = algorithm; }
  public void setPrivateKey(String privateKey) { this.privateKey = privateKey; }
  public void setPassphrase(String passphrase) { this.passphrase = passphrase; }
  public void setEnterpriseId(String enterpriseId) { this.enterpriseId = enterpriseId; }
  public void setJsonClientId(String id) { this.clientId = id; }
  public void setJsonClientSecret(String secret) { this.clientSecret = secret; }
  public void setCertStoreType(String type) { this.certStoreType = type; }
  public void setCertSubject(String subject) { this.certSubject = subject; }
  public void setClaims(Hashtable claims) { this.claims = claims == null ? new Hashtable() : claims; }
  public void setHeaders(Hashtable headers) { this.headers = headers == null ? new Hashtable() : headers; }

  /** Adds a parameter sent with the authorization URL and the token request. */
  public void setParam(String name, String value) {
    if (value == null) {
      extraParams.remove(name);
    } else {
      extraParams.put(name, value);
    }
  }

  /** The parsed token response; before a request, the extra parameters to send (put "scope" there to override it). */
  public Hashtable<String, Object> getResponse() {
    return response;
  }

  public String getAccessToken() {
    Object t = response.get("access_token");
    return t == null ? null : t.toString();
  }

  public String getRefreshToken() {
    Object t = response.get("refresh_token");
    return t == null ? refreshToken : t.toString();
  }

  /** The URL the user opens to grant access. */
  public String getAuthorizationUrl() throws ProviderException {
    if (StringUtil.isEmpty(authUrl)) {
      throw new ValidationException("The OAuth authorization URL is not known for this service.");
    }
    OAuthEndpoints.requireValue(clientId, "OAuthClientId");
    StringBuilder url = new StringBuilder(authUrl).append(authUrl.contains("?") ? "&" : "?");
    url.append("response_type=code&client_id=").append(StringUtil.urlEncode(clientId, true));
    if (!StringUtil.isEmpty(redirectUri)) {
      url.append("&redirect_uri=").append(StringUtil.urlEncode(redirectUri, true));
    }
    Object scopeOverride = response.get("scope");
    String urlScope = scopeOverride == null ? scope : scopeOverride.toString();
    if (!StringUtil.isEmpty(urlScope)) {
      url.append("&scope=").append(StringUtil.urlEncode(urlScope, true));
    }
    if (usePkce) {
      url.append("&code_challenge=").append(pkceChallenge()).append("&code_challenge_method=")
          .append("PLAIN".equalsIgnoreCase(pkceMethod) ? "plain" : "S256");
    }
    if (!StringUtil.isEmpty(state)) {
      url.append("&state=").append(StringUtil.urlEncode(state, true));
    }
    for (Map.Entry<String, String> e : extraParams.entrySet()) {
      url.append('&').append(StringUtil.urlEncode(e.getKey(), true)).append('=').append(StringUtil.urlEncode(e.getValue(), true));
    }
    return url.toString();
  }

  private static void add(StringBuilder form, String name, String value) {
    if (!StringUtil.isEmpty(value)) {
      form.append(form.length() > 0 ? "&" : "").append(StringUtil.urlEncode(name, true)).append('=').append(StringUtil.urlEncode(value, true));
    }
  }

  /** Sends the token request and keeps the answer. */
  public void requestToken() throws ProviderException {
    if (StringUtil.isEmpty(tokenUrl)) {
      throw new ValidationException("The OAuth token URL is not known for this service.");
    }
    StringBuilder form = new StringBuilder();
    add(form, "grant_type", grantType);
    if ("authorization_code".equals(grantType)) {
      if (StringUtil.isEmpty(code)) {
        throw new ValidationException("The authorization code (OAuthVerifier) is required to get an access token; open the authorization URL first.");
      }
      add(form, "code", code);
      add(form, "redirect_uri", redirectUri);
      if (usePkce || !StringUtil.isEmpty(pkceVerifier)) {
        add(form, "code_verifier", pkceVerifier);
      }
    } else if ("refresh_token".equals(grantType)) {
      OAuthEndpoints.requireValue(refreshToken, "OAuthRefreshToken");
      add(form, "refresh_token", refreshToken);
    } else if (grantType.startsWith("urn:ietf:params:oauth:grant-type:jwt-bearer") || jwt) {
      add(form, "assertion", buildJwt());
    }
    add(form, "client_id", clientId);
    add(form, "client_secret", clientSecret);
    Object scopeOverride = response.get("scope");
    add(form, "scope", scopeOverride == null ? scope : scopeOverride.toString());
    for (Map.Entry<String, String> e : extraParams.entrySet()) {
      add(form, e.getKey(), e.getValue());
    }
    if (!hideRequest && logger != null) {
      logger.write(3, "OAuth", "Token request to " + tokenUrl + ": " + form.toString().replaceAll(
          "((?:client_secret|refresh_token|assertion|code|code_verifier|password|client_assertion)=)[^&]*", "$1********"));
    }
    HttpRequestConfig config = new HttpRequestConfig(settings, logger);
    config.setUrl(tokenUrl);
    config.setMethod("POST");
    config.setContentType("application/x-www-form-urlencoded");
    config.setAccept("application/json");
    config.setBody(form.toString());
    HttpTransfer t = new HttpTransfer(config);
    try {
      t.execute();
    } catch (ProviderException e) {
      keepValues(t.getResponse());
      ErrorParser p = new ErrorParser("", new ErrorRules());
      p.parse(t.getBody());
      String detail = StringUtil.defaultIfEmpty(p.getMessage(), e.getMessage());
      throw new ProviderException("OAuthException", StringUtil.isEmpty(failureMessage) ? detail : failureMessage + " " + detail, e);
    }
    keepValues(t.getResponse());
    Object root = PagedResponseReader.parseJson(t.getResponse());
    response.clear();
    if (root instanceof Map) {
      for (Map.Entry<?, ?> e : ((Map<?, ?>) root).entrySet()) {
        if (e.getValue() != null) {
          response.put(e.getKey().toString(), e.getValue());
        }
      }
    }
    if (StringUtil.isEmpty(getAccessToken())) {
      throw new ProviderException("OAuthException", "The token response holds no access token. " + failureMessage);
    }
  }

  /** Keeps the plain values of a JSON answer (an error answer too) for getValues(). */
  private void keepValues(String body) {
    values.clear();
    try {
      Object root = PagedResponseReader.parseJson(body);
      if (root instanceof Map) {
        for (Map.Entry<?, ?> e : ((Map<?, ?>) root).entrySet()) {
          if (e.getValue() != null && !(e.getValue() instanceof Map) && !(e.getValue() instanceof java.util.List)) {
            values.put(e.getKey().toString(), e.getValue().toString());
          }
        }
      }
    } catch (ProviderException notJson) {
      // an answer that is not JSON has no values
    }
  }

  /** A JWT assertion (RS256 unless set otherwise) for the client, signed with the PEM private key. */
  public String buildJwt() throws ProviderException {
    if (StringUtil.isEmpty(privateKey)) {
      throw new ValidationException("A private key is required to sign the JWT assertion.");
    }
    long now = testTick > 0 ? testTick : System.currentTimeMillis() / 1000L;
    String alg = algorithm.matches("(?i)RSA-?SHA-?256") ? "RS256" : algorithm;
    StringBuilder header = new StringBuilder("{\"alg\":\"").append(alg).append("\",\"typ\":\"JWT\"");
    for (Enumeration e = headers.keys(); e.hasMoreElements();) {
      Object k = e.nextElement();
      header.append(",\"").append(k).append("\":\"").append(StringUtil.escape(String.valueOf(headers.get(k)))).append('"');
    }
    header.append('}');
    StringBuilder claimsJson = new StringBuilder("{\"iss\":\"").append(StringUtil.defaultIfEmpty(issuer, clientId))
        .append("\",\"aud\":\"").append(StringUtil.defaultIfEmpty(audience, tokenUrl))
        .append("\",\"iat\":").append(now).append(",\"exp\":").append(now + expirySeconds);
    if (!StringUtil.isEmpty(enterpriseId)) {
      claimsJson.append(",\"sub\":\"").append(enterpriseId).append('"');
    }
    if (!StringUtil.isEmpty(scope) && !claims.containsKey("scope")) {
      claimsJson.append(",\"scope\":\"").append(StringUtil.escape(scope)).append('"');
    }
    for (Enumeration e = claims.keys(); e.hasMoreElements();) {
      Object k = e.nextElement();
      claimsJson.append(",\"").append(k).append("\":\"").append(StringUtil.escape(String.valueOf(claims.get(k)))).append('"');
    }
    claimsJson.append('}');
    java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
    String signingInput = b64.encodeToString(StringUtil.getBytes(header.toString(), "UTF-8")) + "."
        + b64.encodeToString(StringUtil.getBytes(claimsJson.toString(), "UTF-8"));
    try {
      String pem = privateKey.contains("-----") ? privateKey : StringUtil.readFile(privateKey);
      if (pem.contains("ENCRYPTED")) {
        throw new ValidationException("Encrypted private keys are not supported; give the key unencrypted (PKCS#8 PEM).");
      }
      String base64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
      PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(base64)));
      Signature sig = Signature.getInstance(alg.matches("(?i)RS(256|384|512)") ? "SHA" + alg.substring(2) + "withRSA" : "SHA256withRSA");
      sig.initSign(key);
      sig.update(StringUtil.getBytes(signingInput, "UTF-8"));
      return signingInput + "." + b64.encodeToString(sig.sign());
    } catch (ProviderException e) {
      throw e;
    } catch (Exception e) {
      throw new ProviderException("OAuthException", "Signing the JWT assertion failed: " + e.getMessage(), e);
    }
  }
}
