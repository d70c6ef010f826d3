package RenvaLin;

/**
 * The client credentials of a sign-in request, and the token records a sign-in pushes.
 * The OAuth app is the user's own: OAuthClientId / OAuthClientSecret of the connection. The
 * vendor's embedded app credentials given by the callers are encrypted with a key that is
 * not part of this project, so they are not used; without an app of their own the token
 * request reports the missing OAuthClientId.
 */
public class OptionsSigner {

  /** Sets client_id, client_secret and callback_url of the request from the connection, keeping values already set. */
  public static void applySecrets(ConnectionBase connection, AttributeReader options, String embeddedId, String embeddedSecret, Object unused) {
    copy(connection, options, "client_id", "OAuthClientId");
    copy(connection, options, "client_secret", "OAuthClientSecret");
    copy(connection, options, "callback_url", "CallbackURL");
  }

  public static void sign(ConnectionBase connection, AttributeReader options, String embeddedId, String embeddedSecret, Object unused) {
    applySecrets(connection, options, embeddedId, embeddedSecret, unused);
  }

  private static void copy(ConnectionBase connection, AttributeReader options, String name, String property) {
    if (StringUtil.isEmpty(options.get(name))) {
      String v = StringUtil.defaultIfEmpty(options.get(property), connection == null ? null : connection.get(property));
      if (!StringUtil.isEmpty(v)) {
        options.set(name, v);
      }
    }
  }

  /**
   * Gives a sign-in request the client of the OAuth app (APP mode, where the user's own app signs in):
   * client_id and client_secret of the input, else OAuthClientId / OAuthClientSecret of the connection.
   */
  public static void applyClientCredentials(TokenRequest request, Connection2 context) throws ProviderException {
    AttributeReader options = new AttributeReader();
    StringUtil.copyAttributes(context.getProperties(), options, true);
    applySecrets((ConnectionBase) context.getAttribute("connection"), options, null, null, null);
    request.setClientId(StringUtil.defaultIfEmpty(options.get("client_id"), request.getClientId()));
    if (!StringUtil.isEmpty(options.get("client_secret"))) {
      request.setClientSecret(options.get("client_secret"));
    }
    if (StringUtil.isEmpty(request.getClientId())) {
      throw new ValidationException("OAuthClientId is required to sign in with the OAuth app of the connection.");
    }
  }

  /** Fills the client credentials of a request from its own OAuth properties (OAuthClientId...). */
  public static void prepare(AttributeReader attributes) {
    applySecrets(null, attributes, null, null, null);
  }

  /** Gives a pushed token record the names of the operation's output: OAuthAccessToken, OAuthRefreshToken, ExpiresIn. */
  public static void renameTokenFields(AttributeReader record) {
    rename(record, "OAuthAccessToken", new String[] { "authtoken", "access_token" });
    rename(record, "OAuthRefreshToken", new String[] { "refresh_token" });
    rename(record, "ExpiresIn", new String[] { "expires_in" });
  }

  private static void rename(AttributeReader record, String name, String[] others) {
    for (String other : others) {
      String v = record.get(other);
      if (!StringUtil.isEmpty(v)) {
        if (StringUtil.isEmpty(record.get(name))) {
          record.set(name, v);
        }
        record.remove(other);
      }
    }
  }
}
