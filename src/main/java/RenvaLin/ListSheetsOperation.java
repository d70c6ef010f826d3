/*
 * Lists a workbook's contents as rows. It opens the file named by the MetadataFile property and
 * flushes one row per sheet, then one per table name, then, when includecustomnames is true, one
 * per named range. Every row has TableType TABLE. Any failure is rethrown as a ConfigException,
 * and the reader is closed in every case.
 */
package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;

public class ListSheetsOperation extends ExcelFileExtensions implements LicenseTask
{
	private Connection2 context;
	private Object lock = new Object();

	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(Connection2 connection) throws ConfigException
	{
		this.context = connection;
		XlsxSheetReader reader = null;
		try
		{
			ExcelValues.requireValue("MetadataFile",this.context);
			// An absent includecustomnames property counts as false, which skips the named-range
			// rows.
			boolean includeCustomNames = StringUtil.toBoolean(context.getProperty("includecustomnames"),false);
			reader = new XlsxSheetReader(this.context.getProperty("MetadataFile"), true, includeCustomNames);
			SheetInfo[] sheets = reader.getSheets();
			for (int x = 0; x < sheets.length; x++)
			{
				// Sheet rows set ishidden; table and named-range rows set value instead, and each
				// row ends with flush.
				context.setValue("sheet",sheets[x].name);
                context.setValue("ishidden", StringUtil.formatBoolean(sheets[x].hidden));
				context.setValue("TableType", "TABLE");
				context.flush();
			}
			{
				Hashtable tables = reader.getTableNames();
				// Hashtable keys come back in no guaranteed order, so table and named-range rows
				// may appear in any order.
				Enumeration names = tables.keys();
				while (names.hasMoreElements()) {
					String table = (String)names.nextElement();
					context.setValue("sheet", table);
					context.setValue("value", (String)tables.get(table));
					context.setValue("TableType", "TABLE");
					context.flush();
				}
			}

			if(includeCustomNames) {
				Hashtable customNamedTables = reader.getNamedRanges();
				Enumeration names = customNamedTables.keys();
				while (names.hasMoreElements()) {
					String table = (String)names.nextElement();
					context.setValue("sheet", table);
					context.setValue("value", (String)customNamedTables.get(table));
					context.setValue("TableType", "TABLE");
					context.flush();
				}
			}
		}
		catch(Exception ex)
		{
			// The wrapping covers reader errors and flush errors alike, and the original exception
			// is kept as the cause.
			throw new ConfigException("FastListSheets","List sheets is failed",ex);
		}
		finally
		{
			if(reader!=null)
				reader.close();
		}
	}
	 
}
