package RenvaLin;

/*
 * Updates the cells of rows in an Excel sheet.
 */
public class ExcelRowUpdater extends ExcelFileExtensions implements LicenseTask
{
	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(Connection2 conn) throws ProviderException
	{
		if (!ExcelFileExtensions.isSupportedVersion(conn))
			throw JapaneseMessages.createError("UpdateRowException", "This Excel file version is not supported.", new Object[] {});

		ExcelValues.setDefault("sheet", conn); // set default sheet

		String sheetName = conn.getProperty("sheet");
		boolean allowFormula = StringUtil.toBoolean(conn.getProperty("allowformula"), true);

		WorkbookFile file = ExcelFileExtensions.getWorkbookFile(conn);
		Workbook wb = null;
		try
		{
			wb = WorkbookManager.open(file, false);
			wb.load();
			Worksheet sheetObj = getSheet(wb, sheetName);
			SheetCells comObj = sheetObj.getCells();

			// Cache the cells specification
			ExcelValues.setDefaultParameter("cell", conn.getProperties()); // Default value of command parameter if not supplied
			int[] cellNums = ExcelFileExtensions.toColumnIndexes(sheetObj, ExcelFileExtensions.getValues(conn, "cell"));
			String[] dataTypes = ExcelFileExtensions.getValues(conn, "dataType");

			if (cellNums.length == 0)
				throw JapaneseMessages.createError("CoreException", "No cells specified", new Object[0]);

			// Names of the attributes holding the row values
			String[] valueAttrs = ExcelFileExtensions.getValues(conn, "RowValueAttr");
			if (valueAttrs.length == 0)
			{
				valueAttrs = new String[] { "value" };
				ExcelValues.setDefaultParameter("value", conn.getProperties()); // Default value of command parameter if not supplied
			}

			for (int x = 0; x < valueAttrs.length; x++)
			{
				// Process each row as it is set.
				String[] values = ExcelFileExtensions.getValues(conn, valueAttrs[x]);

				if (cellNums.length != values.length)
					throw JapaneseMessages.createError("CoreException", "The cells and values must match.", new Object[0]);

				// Determine which row to put the values into
				int row = StringUtil.toInt(conn.getIndexedProperty("rowid", x), -1);

				// Update the row
				updateRow(comObj, toRowIndex(row), cellNums, values, dataTypes, allowFormula);

				// Return the row id
				conn.setValue("RowId#", row + "");
			}

			if (StringUtil.toBoolean(conn.getProperty("recalculate"), true))
				wb.recalculate();

			// Determine whether we should close the workbook
			if (StringUtil.toBoolean(conn.getProperty("CloseFile"), false))
				wb.close(true);
			else
				wb.save(true);

			// Return row information
			conn.setOutput("file", file.fileName);
			conn.setValue("sheet", sheetObj.getName());
			conn.setOutput("range", sheetObj.getRange());

			conn.reportResult("Updated workbook: " + file.fileName, "Cell updated in " + sheetObj.getName());
		}
		finally
		{
			if (wb != null)
			{
				if (!WorkbookManager.isKeptOpen(file.cacheKey))
					wb.release();
			}
		}
	}
}
