package RenvaLin;

/** The IBM Cloud Object Storage settings of a request: API key, region and auth scheme of the connection. */
public class ServiceSettings {

  public void apply(Connection2 connection, ConnectionBase config, AttributeReader props) {
    if (config == null) {
      return;
    }
    String[] names = { "ApiKey", "Region", "AuthScheme", "AccessKey", "SecretKey" };
    for (String n : names) {
      if (StringUtil.isEmpty(props.get(n)) && !StringUtil.isEmpty(config.get(n))) {
        props.set(n, config.get(n));
      }
    }
  }
}
