package RenvaLin;

import java.util.Hashtable;

/**
 * Reads the JSON configuration file (or text) of a Box JWT app: clientId, clientSecret,
 * publicKeyId, privateKey, passphrase and enterpriseId.
 */
public class JwtConfigReader {
  private final Connection2 context;
  private final String source;

  public JwtConfigReader(Connection2 context, String source) {
    this.context = context;
    this.source = source;
  }

  public Hashtable read() throws ProviderException {
    String text = source == null ? "" : source.trim();
    if (!text.startsWith("{")) {
      try {
        text = StringUtil.readFile(text);
      } catch (Exception e) {
        throw new ValidationException("The JWT configuration file '" + source + "' could not be read: " + e.getMessage());
      }
    }
    Object root = PagedResponseReader.parseJson(text);
    Hashtable<String, String> map = new Hashtable<String, String>();
    put(map, "clientId", root, "/json/boxAppSettings/clientID");
    put(map, "clientSecret", root, "/json/boxAppSettings/clientSecret");
    put(map, "publicKeyId", root, "/json/boxAppSettings/appAuth/publicKeyID");
    put(map, "privateKey", root, "/json/boxAppSettings/appAuth/privateKey");
    put(map, "passphrase", root, "/json/boxAppSettings/appAuth/passphrase");
    put(map, "enterpriseId", root, "/json/enterpriseID");
    return map;
  }

  private static void put(Hashtable<String, String> map, String name, Object root, String path) {
    String v = PagedResponseReader.selectText(root, path);
    if (v != null) {
      map.put(name, v);
    }
  }
}
