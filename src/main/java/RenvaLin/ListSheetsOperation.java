package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;

public class ListSheetsOperation extends ExcelFileExtensions implements TargetConfig
{
	private ConnectionContext context;
	private Object lock = new Object();

	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(ConnectionContext connection) throws ConfigException
	{
		this.context = connection;
		XlsxSheetReader reader = null;
		try
		{
			ExcelValues.requireValue("MetadataFile",this.context);
			boolean includeCustomNames = StringUtil.toBoolean(context.getProperty("includecustomnames"),false);
			reader = new XlsxSheetReader(this.context.getProperty("MetadataFile"), true, includeCustomNames);
			SheetInfo[] sheets = reader.getSheets();
			for (int x = 0; x < sheets.length; x++)
			{
				context.put("sheet",sheets[x].name);
                context.put("ishidden", StringUtil.formatBoolean(sheets[x].hidden));
				context.put("TableType", "TABLE");
				context.addRow();
		 
				Hashtable tables = reader.getTableNames();
				Enumeration names = tables.keys();
				while (names.hasMoreElements()) {
					String table = (String)names.nextElement();
					context.put("sheet", table);
					context.put("value", (String)tables.get(table));
					context.put("TableType", "TABLE");
					context.addRow();
				}
			}

			if(includeCustomNames) {
				Hashtable customNamedTables = reader.getNamedRanges();
				Enumeration names = customNamedTables.keys();
				while (names.hasMoreElements()) {
					String table = (String)names.nextElement();
					context.put("sheet", table);
					context.put("value", (String)customNamedTables.get(table));
					context.put("TableType", "TABLE");
					context.addRow();
				}
			}
		}
		catch(Exception ex)
		{
			throw new ConfigException("FastListSheets","List sheets is failed",ex);
		}
		finally
		{
			if(reader!=null)
				reader.close();
		}
	}
	 
}
