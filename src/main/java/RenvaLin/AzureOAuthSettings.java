package RenvaLin;

/** The Microsoft Entra ID settings of a request: tenant, cloud, OAuth app and scope of the connection. */
public class AzureOAuthSettings {

  public void apply(Connection2 connection, ConnectionBase config, AttributeReader props) {
    if (config == null) {
      return;
    }
    OptionsSigner.applySecrets(config, props, null, null, null);
    String[] names = { "AzureTenant", "AzureEnvironment", "Scope", "OAuthGrantType" };
    for (String n : names) {
      if (StringUtil.isEmpty(props.get(n)) && !StringUtil.isEmpty(config.get(n))) {
        props.set(n, config.get(n));
      }
    }
  }
}
