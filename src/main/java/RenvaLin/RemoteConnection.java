package RenvaLin;

import java.io.File;

/**
 * The connection a protocol serves to remote clients: the driver's connection properties
 * (URI=/path/book.xlsx ...), the account clients sign in with (User, Password; "root" without a
 * password when none is given) and the database name it is served as (Database, by default the
 * workbook's file name without its extension). The base provider opens it.
 */
class RemoteConnection extends ConnectionBase implements ProviderBaseSettings {
  public RemoteConnection(String connectionString) {
    super(connectionString);
  }

  @Override
  public String getUser() {
    String user = super.getUser();
    return StringUtil.isEmpty(user) ? "root" : user;
  }

  @Override
  public String getPassword() {
    String password = super.getPassword();
    return password == null ? "" : password;
  }

  public String getDatabaseName() {
    String name = get(ServerSettings.DATABASE);
    if (!StringUtil.isEmpty(name)) {
      return name;
    }
    String uri = get("URI");
    if (StringUtil.isEmpty(uri)) {
      uri = get("ExcelFile");
    }
    if (StringUtil.isEmpty(uri)) {
      return "excel";
    }
    String file = new File(uri.replace('\\', '/')).getName();
    int dot = file.lastIndexOf('.');
    return dot > 0 ? file.substring(0, dot) : file;
  }
}
