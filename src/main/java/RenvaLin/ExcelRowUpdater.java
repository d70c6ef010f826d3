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
		// Only Open XML workbooks are updated; other formats fail before the file is opened.
		if (!ExcelFileExtensions.isOpenXml(conn))
			throw JapaneseMessages.createError("UpdateRowException", "This Excel file version is not supported.", new Object[] {});

		ExcelValues.requireValue("sheet", conn); // set default sheet

		String sheetName = conn.getProperty("sheet");
		boolean allowFormula = StringUtil.toBoolean(conn.getProperty("allowformula"), true);

		ExcelOptions file = ExcelFileExtensions.createOptions(conn);
		Workbook wb = null;
		try
		{
			wb = Workbooks.open(file, false);
			wb.load();
			Sheet sheetObj = openSheet(wb, sheetName);
			RowCursor cursor = sheetObj.getCursor();

			// Cache the cells specification
			ExcelValues.expandList("cell", conn.getProperties()); // Default value of command parameter if not supplied
			int[] cellNums = ExcelFileExtensions.resolveColumnIndexes(sheetObj, ExcelFileExtensions.getValues(conn, "cell"));
			String[] dataTypes = ExcelFileExtensions.getValues(conn, "dataType");

			if (cellNums.length == 0)
				throw JapaneseMessages.createError("CoreException", "No cells specified", new Object[0]);

			// Names of the attributes holding the row values
			String[] valueAttrs = ExcelFileExtensions.getValues(conn, "RowValueAttr");
			// Without RowValueAttr, a single row is written from the value attribute.
			if (valueAttrs.length == 0)
			{
				valueAttrs = new String[] { "value" };
				ExcelValues.expandList("value", conn.getProperties()); // Default value of command parameter if not supplied
			}

			// Row x takes its target from the x-th rowid. A missing or non-numeric rowid gives -1,
			// which is still passed through decrement.
			for (int x = 0; x < valueAttrs.length; x++)
			{
				// Process each row as it is set.
				String[] values = ExcelFileExtensions.getValues(conn, valueAttrs[x]);

				// Each row must supply exactly one value per resolved cell.
				if (cellNums.length != values.length)
					throw JapaneseMessages.createError("CoreException", "The cells and values must match.", new Object[0]);

				// Determine which row to put the values into
				int row = StringUtil.toInt(conn.getIndexedProperty("rowid", x), -1);

				// Update the row
				writeRow(cursor, decrement(row), cellNums, values, dataTypes, allowFormula);

				// Return the row id
				conn.setValue("RowId#", row + "");
			}

			// Recalculation is on unless recalculate is set to false.
			if (StringUtil.toBoolean(conn.getProperty("recalculate"), true))
				wb.recalculate();

			// Determine whether we should close the workbook
			if (StringUtil.toBoolean(conn.getProperty("CloseFile"), false))
				wb.saveAndClose(true);
			else
				wb.save(true);

			// Return row information
			conn.setValue("file", file.fileName);
			conn.setValue("sheet", sheetObj.getName());
			conn.setValue("range", sheetObj.getRange());

			conn.addResult("Updated workbook: " + file.fileName, "Cell updated in " + sheetObj.getName());
		}
		finally
		{
			if (wb != null)
			{
				// The workbook is released only once its file handle is no longer open.
				if (!Workbooks.isOpen(file.handle))
					wb.release();
			}
		}
	}
}
