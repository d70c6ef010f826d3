package RenvaLin;

/**
 * CLOSECONNECTION: closes what the connection keeps open. The workbook kept
 * under _excelFileHandle is closed (EXCELOPS.CLOSE, which also frees the
 * readers cached for the connection), a downloaded copy of a cloud file is
 * deleted and a stream given as ExcelFile is closed. Pushes success=true.
 */
public class CloseConnectionOperation extends ExcelSourceOperation implements LicenseTask {
  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(Connection2 context) throws ConfigException {
    this.context = context;
    this.connection = (ConnectionBase) context.getAttribute("connection");

    AttributeReader input = ConfigCopier.create();
    String handle = connection.get("_excelFileHandle");
    if (!StringUtil.isBlank(handle)) {
      input.set("handle", handle);
    }
    context.execute(new CloseConnectionCommand(), input);
    connection.set("_excelFileHandle", null);

    String temporaryFile = ConfigValidator.getValue(connection, "TemporaryExcelFilePath");
    if (!StringUtil.isBlank(temporaryFile)) {
      StringUtil.deleteFile(temporaryFile);
      connection.set("TemporaryExcelFilePath", null);
    }

    closeStream();

    context.setValue("success", "true");
    context.flush();
  }
}
