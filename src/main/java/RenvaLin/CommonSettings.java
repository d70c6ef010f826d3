package RenvaLin;

/** The Box settings of a request: the OAuth app and the JWT sign-in properties of the connection. */
public class CommonSettings {
  private static final String[][] NAMES = {
    { "client_id", "OAuthClientId" }, { "client_secret", "OAuthClientSecret" }, { "callback_url", "CallbackURL" },
    { "oauth_use_jwt", "OAuthUseJWT" }, { "jwt_cert_store", "OAuthJWTCert" }, { "jwt_cert_store_type", "OAuthJWTCertType" },
    { "jwt_cert_store_password", "OAuthJWTCertPassword" }, { "jwt_subject", "OAuthJWTSubject" },
    { "OAuthJWTSubjectType", "OAuthJWTSubjectType" }, { "OAuthJWTPublicKeyId", "OAuthJWTPublicKeyId" }
  };

  public static void applyConfig(ConnectionBase config, AttributeReader props) {
    for (String[] n : NAMES) {
      if (StringUtil.isEmpty(props.get(n[0])) && config != null && !StringUtil.isEmpty(config.get(n[1]))) {
        props.set(n[0], config.get(n[1]));
      }
    }
    if (config != null && StringUtil.isEmpty(props.get("oauth_use_jwt")) && StringUtil.equalsIgnoreCase(config.get("AuthScheme"), "OAuthJWT")) {
      props.set("oauth_use_jwt", "true");
    }
    if (StringUtil.equalsIgnoreCase(props.get("jwt_cert_store_type"), "JSONFILE") || StringUtil.equalsIgnoreCase(props.get("jwt_cert_store_type"), "JSONBLOB")) {
      props.set("is_jwt_json", "true");
    }
  }

  public static void applyConnection(Connection2 connection, AttributeReader props) {
    applyConfig((ConnectionBase) connection.getAttribute("connection"), props);
  }
}
