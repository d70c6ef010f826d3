/*
 * Closes the workbooks tied to a connection context, releases that connection's shared cache
 * entry, then reports success. The release runs only when a connection attribute exists, and any
 * failure there becomes a ConfigException carrying the stack trace.
 */
package RenvaLin;

public class CloseConnectionCommand extends ExcelFileExtensions implements LicenseTask {
  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(Connection2 context) throws ConfigException {
    Workbooks.close(createOptions(context));

    try {
      if (context.getAttribute("connection") != null) {
        ConnectionBase connection = (ConnectionBase)context.getAttribute("connection");
        sharedCache.release(connection.get("_userconnection"));
      }
    } catch (Exception e) {
      throw new ConfigException("Close", StringUtil.toStackTrace(e));
    }

    context.setValue("success", "true");
    context.flush();
  }
}
