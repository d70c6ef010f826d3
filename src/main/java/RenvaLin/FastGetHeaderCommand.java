/*
 * Reports a worksheet's column schema as one flushed row per column. It gets a reader from the
 * shared cache for the connection, reads the first row of the requested sheet as header values
 * along with the column types, and closes the reader. It then emits a synthetic RowId key column,
 * followed by an entry for each remaining column.
 */
package RenvaLin;

public class FastGetHeaderCommand extends ExcelFileExtensions implements LicenseTask {
  @Override
  public String getName() {
    return "";
  }

  @Override
  public void execute(Connection2 context) throws ConfigException {
    ConnectionBase connection = (ConnectionBase)context.getAttribute("connection");
    WorkbookReader session;
    try
    {
      session = sharedCache.getReader(connection.get("_userconnection"),context);
    } // try

    catch (Exception e)
    {
      throw new ConfigException("FastGetHeader",StringUtil.toStackTrace(e));
    } // catch

    ExcelValues.requireValue("sheet", context);
    String sheetName = context.getProperty("sheet");
    RowReader result = null;
    ColumnInfo[] arrMD;
    // Header defaults to true, so the first row supplies column names unless the connection turns
    // it off.
    boolean hasHeader = StringUtil.toBoolean(connection.get("Header"), true);
    String dimStr = connection.get("Dimension");
    boolean ignorecalcerror =
      StringUtil.toBoolean(connection.get("ignorecalcerror"), false);
    String queryid = (String)context.getAttribute("queryid");
    Object[] header;

    try
    {
      Settings opts = new Settings();
      // The ignorecalcerror setting is carried in the options' ignoreCase field.
      opts.ignoreCase = ignorecalcerror;
      result = session.readRows(queryid, sheetName, -1, 0, dimStr, opts);

      result.open();

      // Only one row is read: its values act as names when hasHeader is set, and the column types
      // come from the same read.
      result.next();
      header = result.getValues();
      arrMD = result.getColumnTypes();
    } // try

    catch (Exception e)
    {
      throw new ConfigException("FastGetHeader",StringUtil.toStackTrace(e));
    } // catch

    finally
    {
      // Close errors are swallowed so they cannot replace the result or the exception already
      // being thrown.
      if (result != null)
        try {
          result.close();
        } catch (Exception e) {
        }
    } // finally

    // initialize first, required, column
    context.setValue("ColumnName", "RowId");
    context.setValue("InternalColumnName", "RowId");
    context.setValue("DataTypeName", "int");
    context.setValue("IsKey", "true");
    context.setValue("IsReadOnly", "true");
    context.setValue("Description", "The auto generated primary key of the table");
    context.flush();
    // Starts at 1 because column 0 is reported as the RowId key above; e.g. three column types
    // yield RowId plus two mapped columns.
    for (int i = 1; i < arrMD.length; i++) // col 0 is used as key
    {
      ColumnInfo dc = arrMD[i];
      // Concatenating with "" turns a null header cell into the text "null" rather than failing.
      if(hasHeader)
        context.setValue("ColumnName",  header[i] + "");
      else
        context.setValue("ColumnName", dc.name);

      context.setValue("InternalColumnName", dc.name);
      context.setValue("DataTypeName", TypeResolver.toTypeName(dc.getType()));
      context.setValue("IsKey", "false");
      context.setValue("IsReadOnly", "false");
      context.setValue("Description", "The column is auto generated and mapped to a column in the worksheet");

      context.flush();
    }

  }
}
