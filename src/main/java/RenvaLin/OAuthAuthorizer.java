/*
 * Runs an OAuth authorization against a fixed token endpoint and writes the resulting tokens back
 * to the context. execute copies connection properties, builds a TokenRequest through
 * createAuthorization, then runs one of two paths. The JWT path takes keys either from a JSON
 * config or from individual properties. The authorization-code path runs in web or app mode.
 * writeOAuthTokens then records the access token and expiry, plus the refresh token outside JWT.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;

public class OAuthAuthorizer implements ResultHandler2, LicenseTask {
  /**
   * Recomputed from oauth_use_jwt on every execute and passed on to writeOAuthTokens.
   */
  private boolean useJwt = false;

  public TokenRequest createAuthorization(Connection2 context) throws ConfigException {
    // Create Authorization base TokenRequest object
    TokenRequest tokenRequest = TokenRequest.create(context);

    // Set the required defaults
    tokenRequest.setVersion("2.0");

    tokenRequest.setGrantType("authorization_code");
    // A token URL already supplied by the context is kept; only an empty one gets the default
    // endpoint.
    if (StringUtil.isEmpty(tokenRequest.getTokenUrl())) {
      tokenRequest.setTokenUrl("https://api.box.com/oauth2/token");
    }

    // Set defaults
    tokenRequest.setSuccessMessage("Box Authorization Successful!");
    tokenRequest.setFailureMessage("Box Authorization Failed!");

    return tokenRequest;
  }

  /**
   * Implements OAuth authroization process.
   *
   * @param context is a Connection Context
   */
  @Override
  public void execute(Connection2 context) throws ConfigException {
    // Convenience variable to get default properties
    AttributeReader props = context.getProperties();

    StringUtil.copyProperties((ConnectionBase) context.getAttribute("connection"), props, false);

    TokenRequest tokenRequest = createAuthorization(context);

    // Admin impersonation, matched case-insensitively, adds a scope entry to the response map
    // before any flow runs.
    if (StringUtil.equalsIgnoreCase(context.getProperty("ImpersonateUserMode"), "ADMIN")) {
      tokenRequest.getResponse().put("scope", "gcm");
    }

    useJwt = StringUtil.toBoolean(context.getProperty("oauth_use_jwt"), false);

    if (useJwt) {
      Hashtable headers;
      Hashtable claims;
      tokenRequest.setJwt(true);
      tokenRequest.setExpirySeconds(30);
      // The JWT path overwrites any token URL chosen in createAuthorization and uses the same
      // endpoint as auth URL.
      tokenRequest.setTokenUrl("https://api.box.com/oauth2/token");

      tokenRequest.setCertStoreType(context.getProperty("jwt_cert_store_type"));
      tokenRequest.setCertSubject(context.getProperty("jwt_cert_subject"));
      tokenRequest.setJwtEnabled(true);
      // This client id is provisional, because both branches below set the client id again.
      tokenRequest.setClientId(context.getProperty("client_id"));
      tokenRequest.setAuthUrl("https://api.box.com/oauth2/token");

      claims = new Hashtable();
      headers = new Hashtable();

      claims.put("box_sub_type", StringUtil.defaultIfEmpty(context.getProperty("OAuthJWTSubjectType"), ""));
      // A fresh jti is generated for each request.
      claims.put("jti", StringUtil.generateId());
      String certStore = StringUtil.defaultIfEmpty(context.getProperty("jwt_cert_store"), "");
      boolean isJwtJson = StringUtil.toBoolean(context.getProperty("is_jwt_json"), false);
      // When is_jwt_json is true, jwt_cert_store names a JSON config read by JwtConfigReader,
      // which supplies credentials, key, passphrase, enterprise id and the kid header. Otherwise
      // separate properties fill those roles, with jwt_cert_store used as the private key.
      if (isJwtJson) {
        JwtConfigReader reader = new JwtConfigReader(context, certStore);
        Hashtable jwtMap = reader.read();

        tokenRequest.setJsonClientId((String) jwtMap.get("clientId"));
        tokenRequest.setJsonClientSecret((String) jwtMap.get("clientSecret"));
        tokenRequest.setPrivateKey((String) jwtMap.get("privateKey"));
        tokenRequest.setPassphrase((String) jwtMap.get("passphrase"));
        tokenRequest.setEnterpriseId((String) jwtMap.get("enterpriseId"));
        tokenRequest.setClientId((String) jwtMap.get("clientId"));
        headers.put("kid", jwtMap.get("publicKeyId"));
      } else {
        tokenRequest.setPrivateKey(certStore);
        tokenRequest.setPassphrase(context.getProperty("jwt_cert_store_password"));
        tokenRequest.setEnterpriseId(context.getProperty("jwt_subject"));
        tokenRequest.setClientId(context.getProperty("client_id"));

        headers.put("kid", StringUtil.defaultIfEmpty(context.getProperty("OAuthJWTPublicKeyId"), ""));
      }

      tokenRequest.setClaims(claims);
      tokenRequest.setHeaders(headers);
      tokenRequest.setAlgorithm("RS256");

      AuthFlowHelper.runJwtFlow(tokenRequest, context, true);
    } else {
      // authmode defaults to WEB and is upper-cased, so "app" in any case selects mode 1, while
      // any other value, e.g. "web" or "foo", selects mode 0.
      String authMode = StringUtil.defaultIfEmpty(context.getProperty("authmode"), "WEB").toUpperCase();
      if (StringUtil.isBlank(authMode) || !authMode.equals("APP"))
        AuthFlowHelper.runFlow(tokenRequest, context, true, 0);
      else
        AuthFlowHelper.runFlow(tokenRequest, context, true, 1);
    }

    writeOAuthTokens(context, tokenRequest, useJwt);
  }

  @Override
  public void finish(Connection2 context) throws ConfigException {}

  public static void writeOAuthTokens(Connection2 context, TokenRequest tokenRequest, boolean aUseJwt) throws ConfigException {
    context.setValue("OAuthAccessToken", tokenRequest.getAccessToken());

    // expires_in must be present in the response, or toString throws a NullPointerException.
    String expiresAt = tokenRequest.getResponse().get("expires_in").toString();
    context.setValue("ExpiresIn", "" + expiresAt);

    // JWT grants write no refresh token; the other flow expects refresh_token in the response.
    if (!aUseJwt) {
      context.setValue("OAuthRefreshToken", tokenRequest.getResponse().get("refresh_token").toString());
    }

    context.flush();
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void setOptions(ArrayList<AttributeReader> values) {}
}
