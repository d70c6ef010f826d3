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
  public void setRedirectUri(String redirectUri) { this.redirectUri = redirectUri; }
  public void setScope(String scope) { this.scope = scope; }
  public String getScope() { return scope; }
  public void setCode(String code) { this.code = code; }
  public String getCode() { return code; }
  public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
  public void setState(String state) { this.state = state; }
  public void setSuccessMessage(String m) { this.successMessage = m; }
  public void setFailureMessage(String m) { this.failureMessage = m; }
  public String getFailureMessage() { return failureMessage; }
  public void setJwt(boolean jwt) { this.jwt = jwt; }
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
    if (!StringUtil.isEmpty(scope)) {
      url.append("&scope=").append(StringUtil.urlEncode(scope, true));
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
    HttpRequestConfig config = new HttpRequestConfig(settings, null);
    config.setUrl(tokenUrl);
    config.setMethod("POST");
    config.setContentType("application/x-www-form-urlencoded");
    config.setAccept("application/json");
    config.setBody(form.toString());
    HttpTransfer t = new HttpTransfer(config);
    try {
      t.execute();
    } catch (ProviderException e) {
      ErrorParser p = new ErrorParser("", new ErrorRules());
      p.parse(t.getBody());
      String detail = StringUtil.defaultIfEmpty(p.getMessage(), e.getMessage());
      throw new ProviderException("OAuthException", StringUtil.isEmpty(failureMessage) ? detail : failureMessage + " " + detail, e);
    }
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

  /** A JWT assertion (RS256) for the client, signed with the PEM private key. */
  public String buildJwt() throws ProviderException {
    if (StringUtil.isEmpty(privateKey)) {
      throw new ValidationException("A private key is required to sign the JWT assertion.");
    }
    long now = System.currentTimeMillis() / 1000L;
    StringBuilder header = new StringBuilder("{\"alg\":\"").append(algorithm).append("\",\"typ\":\"JWT\"");
    for (Enumeration e = headers.keys(); e.hasMoreElements();) {
      Object k = e.nextElement();
      header.append(",\"").append(k).append("\":\"").append(StringUtil.escape(String.valueOf(headers.get(k)))).append('"');
    }
    header.append('}');
    StringBuilder claimsJson = new StringBuilder("{\"iss\":\"").append(clientId).append("\",\"aud\":\"").append(tokenUrl)
        .append("\",\"iat\":").append(now).append(",\"exp\":").append(now + expirySeconds);
    if (!StringUtil.isEmpty(enterpriseId)) {
      claimsJson.append(",\"sub\":\"").append(enterpriseId).append('"');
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
      Signature sig = Signature.getInstance("SHA256withRSA");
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
