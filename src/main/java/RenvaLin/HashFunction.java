package RenvaLin;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

/**
 * A script formatter that hashes its value ([value | md5], [value | sha1], [value | digest(SHA-512)]):
 * the digest of the value's bytes, as lower-case hex or, with the parameter "base64", as Base64.
 */
public abstract class HashFunction extends AbstractFunction {
  /**
   * The digest of the value with the algorithm (MD5, SHA-1, SHA-256...).
   *
   * @param params [encoding of the result: hex (default) or base64[, charset of the value (UTF-8)]]
   */
  protected String digest(String value, String[] params, String algorithm) throws ProviderException {
    if (value == null) {
      return null;
    }
    String encoding = params != null && params.length > 0 && !StringUtil.isEmpty(params[0]) ? params[0] : "hex";
    Charset charset = params != null && params.length > 1 && !StringUtil.isEmpty(params[1])
        ? Charset.forName(params[1]) : StandardCharsets.UTF_8;
    byte[] hash;
    try {
      hash = MessageDigest.getInstance(algorithm).digest(value.getBytes(charset));
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new ProviderException(StringUtil.nameOf(this), "The digest algorithm '" + algorithm + "' is not supported.");
    }
    if ("base64".equalsIgnoreCase(encoding)) {
      return Base64.getEncoder().encodeToString(hash);
    }
    StringBuilder sb = new StringBuilder(hash.length * 2);
    for (int i = 0; i < hash.length; i++) {
      sb.append(Character.forDigit((hash[i] >> 4) & 0xF, 16)).append(Character.forDigit(hash[i] & 0xF, 16));
    }
    return sb.toString();
  }
}
