package RenvaLin;

/**
 * How a request to an HTTP server signs in: with a user, Basic authentication of user and password
 * (RFC 7617, UTF-8); without one, the bearer token when there is one. Schemes that answer a
 * server's challenge differently extend it.
 */
public class AuthAdapter {

  /** Sets the Authorization of the request; nothing when neither a user nor a token is given. */
  public void apply(HttpRequestConfig request, String user, String password, String token) {
    if (!StringUtil.isEmpty(user)) {
      String pair = user + ":" + StringUtil.defaultIfEmpty(password, "");
      request.setAuthorization("Basic " + java.util.Base64.getEncoder().encodeToString(StringUtil.getBytes(pair, "UTF-8")));
    } else if (!StringUtil.isEmpty(token)) {
      request.setAuthorization("Bearer " + token);
    }
  }
}
