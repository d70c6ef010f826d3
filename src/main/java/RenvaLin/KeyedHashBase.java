package RenvaLin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A script formatter that signs its value with a keyed hash (HMAC): [value | hmacsha512signer(key)].
 * The parameters are the key (text, UTF-8) and, optionally, the encoding of the result: hex (default,
 * lower case) or base64.
 */
public abstract class KeyedHashBase extends AbstractFunction {
  /** The keyed hash algorithms, by their JCE names. */
  public enum HashAlgorithm {
    HmacMD5, HmacSHA512
  }

  /** The HMAC of the value's UTF-8 bytes with the key of the parameters. */
  protected String computeHmac(String data, String[] params, HashAlgorithm algorithm) throws ProviderException {
    if (params == null || params.length < 1) {
      throw new ProviderException(StringUtil.nameOf(this), "You must set one parameter.");
    }
    if (data == null) {
      return null;
    }
    String key = params[0] == null ? "" : params[0];
    String encoding = params.length > 1 && !StringUtil.isEmpty(params[1]) ? params[1] : "hex";
    byte[] hash;
    try {
      hash = new KeyedDigest(algorithm.name(), key.getBytes(StandardCharsets.UTF_8)).computeHash(data.getBytes(StandardCharsets.UTF_8));
    } catch (KeyException e) {
      throw new ProviderException(StringUtil.nameOf(this), e.getMessage(), e);
    }
    if ("base64".equalsIgnoreCase(encoding)) {
      return Base64.getEncoder().encodeToString(hash);
    }
    if (!"hex".equalsIgnoreCase(encoding)) {
      throw new ProviderException(StringUtil.nameOf(this), "The encoding '" + encoding + "' is not supported: use hex or base64.");
    }
    return StringUtil2.toHex(hash);
  }
}
