package RenvaLin;

/** Single sign-on settings: the SSOProperties of the connection ("Name=value;...") and the identity provider of its AuthScheme. */
public class SsoHelper {

  /** Adds the SSOProperties pairs to the request, keeping attributes already set. */
  public static void applySsoProperties(ConnectionBase config, AttributeReader props) {
    String sso = config == null ? null : config.get("SSOProperties");
    if (StringUtil.isEmpty(sso)) {
      return;
    }
    for (String pair : StringUtil.split(sso, true, ";", true)) {
      String[] kv = StringUtil.splitOnce(pair, "=");
      if (kv.length == 2 && StringUtil.isEmpty(props.get(kv[0].trim()))) {
        props.set(kv[0].trim(), kv[1].trim());
      }
    }
  }

  public static IdentityProvider getIdentityProvider(ConnectionBase config) {
    String scheme = config == null ? null : StringUtil.defaultIfEmpty(config.get("AuthScheme"), "");
    if (StringUtil.equalsIgnoreCase(scheme, "AzureAD") || StringUtil.equalsIgnoreCase(scheme, "AzureADOpenID")) {
      return IdentityProvider.AZURE_AD;
    } else if (StringUtil.equalsIgnoreCase(scheme, "ADFS")) {
      return IdentityProvider.ADFS;
    } else if (StringUtil.equalsIgnoreCase(scheme, "OKTA")) {
      return IdentityProvider.OKTA;
    } else if (StringUtil.equalsIgnoreCase(scheme, "OneLogin")) {
      return IdentityProvider.ONELOGIN;
    } else if (StringUtil.equalsIgnoreCase(scheme, "PingFederate")) {
      return IdentityProvider.PING_FEDERATE;
    }
    return IdentityProvider.NONE;
  }
}
