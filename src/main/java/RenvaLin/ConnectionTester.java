package RenvaLin;

/**
 * TESTCONNECTION: resolves the workbook of the connection as every operation
 * does (URI or ExcelFile, download of a cloud file) and opens it, so that a
 * missing or unreadable file fails with the provider's message. Pushes
 * success=true.
 */
public class ConnectionTester extends ExcelSourceOperation implements LicenseTask {
  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(Connection2 context) throws ConfigException {
    initialize(context);

    // With BufferChanges=false nothing was opened yet: read the sheet list once
    if (StringUtil.isBlank(props.get("handle"))) {
      context.execute(new ListSheetsOperation(), props);
    }

    context.setValue("success", "true");
    context.flush();
  }
}
