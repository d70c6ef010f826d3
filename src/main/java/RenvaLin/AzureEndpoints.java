package RenvaLin;

/** The domains of the Azure storage services in each Azure cloud (AzureEnvironment). */
public class AzureEndpoints {

  /** The core domain: core.windows.net, core.usgovcloudapi.net, core.chinacloudapi.cn or core.cloudapi.de. */
  public static String getCoreDomain(String environment) {
    if (StringUtil.equalsIgnoreCase(environment, "USGOVT") || StringUtil.equalsIgnoreCase(environment, "USGOVTDOD")) {
      return "core.usgovcloudapi.net";
    } else if (StringUtil.equalsIgnoreCase(environment, "CHINA")) {
      return "core.chinacloudapi.cn";
    } else if (StringUtil.equalsIgnoreCase(environment, "GERMANY")) {
      return "core.cloudapi.de";
    }
    return "core.windows.net";
  }

  /**
   * The Data Lake Storage Gen2 host of the account: the one written in an abfs URI
   * (abfss://fs@account.dfs.core.windows.net/...) or account.dfs.&lt;core domain&gt;.
   */
  public static String getDfsDomain(String uri, String account, String environment) {
    if (uri != null) {
      int at = uri.indexOf('@');
      if (at >= 0) {
        String host = uri.substring(at + 1);
        int slash = host.indexOf('/');
        host = slash >= 0 ? host.substring(0, slash) : host;
        if (host.contains(".dfs.")) {
          return host;
        }
      }
    }
    return account + ".dfs." + getCoreDomain(environment);
  }
}
