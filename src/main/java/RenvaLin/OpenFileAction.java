package RenvaLin;

/**
 * EXCELOPS.OPEN: opens the workbook of the "file" input and keeps it open,
 * so that the operations of the connection that follow share it (and its
 * changes, until it is closed). Pushes one record with the "handle" the
 * workbook is kept under; an open handle given as input is pushed back as is.
 */
public class OpenFileAction extends ExcelFileExtensions implements LicenseTask {
  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(Connection2 context) throws ConfigException {
    String handle = context.getProperty("handle");
    if (StringUtil.isEmpty(handle) || !Workbooks.isOpen(handle)) {
      if (!isOpenXml(context)) {
        throw JapaneseMessages.createError("OpenException", "This Excel file version is not supported.");
      }
      ExcelOptions options = createOptions(context);
      options.handle = StringUtil.isEmpty(handle) ? newUniqueId() : handle;
      options.closeFile = false;
      Workbook workbook = Workbooks.open(options, false);
      try {
        workbook.load();
      } catch (ProviderException e) {
        try {
          Workbooks.close(options);
        } catch (Exception ignored) {
        }
        throw e;
      }
      handle = options.handle;
    }
    context.setValue("handle", handle);
    context.flush();
  }
}
