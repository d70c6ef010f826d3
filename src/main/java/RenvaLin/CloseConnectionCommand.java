package RenvaLin;

public class CloseConnectionCommand extends ExcelFileExtensions implements TargetConfig {
  @Override
  public String getType() {
    return "";
  }

  @Override
  public void execute(ConnectionContext context) throws ConfigException {
    ConfigUtils.apply(createOptions(context));

    try {
      if (context.getAttribute("connection") != null) {
        ConnectionBase connection = (ConnectionBase)context.getAttribute("connection");
        sharedCache.release(connection.getString("_userconnection"));
      }
    } catch (Exception e) {
      throw new ConfigException("Close", StringUtil.toStackTrace(e));
    }

    context.setValue("success", "true");
    context.flush();
  }
}
