package RenvaLin;

/** The Dropbox settings of a request: the OAuth app of the connection and the team member to act as. */
public class DropboxSettings {

  public void apply(Connection2 connection, ConnectionBase config, AttributeReader props) {
    OptionsSigner.applySecrets(config, props, null, null, null);
    if (config != null && StringUtil.isEmpty(props.get("ImpersonateUserId")) && !StringUtil.isEmpty(config.get("ImpersonateUserId"))) {
      props.set("ImpersonateUserId", config.get("ImpersonateUserId"));
    }
  }
}
