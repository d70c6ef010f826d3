/*
 * Appends rows to a sheet of an Open XML workbook. It checks the file type and sheet, maps the
 * "cell" list to column indexes and picks a start row. It then writes one row per value list,
 * recalculates if asked, saves, and reports the file, sheet, range and last RowId# on the context.
 */
package RenvaLin;

public class CellAppender extends ExcelFileExtensions implements LicenseTask {

	/**
	 * @see LicenseTask#getName()
	 */
	@Override
	public String getName() {
		return "";
	}

	/**
	 * Appends rows of data to an existing Excel file.
	 * 
	 * @param cx query context
	 * @throws ProviderException
	 *             if any input or data value is invalid
	 */
	@Override
	public void execute(Connection2 cx) throws ProviderException {
		if (!ExcelFileExtensions.isOpenXml(cx)) {
			throw JapaneseMessages.createError("AppendException", "This Excel file version is not supported.");
		}
		String sheetname = cx.getProperty("sheet");
		if (StringUtil.isEmpty(sheetname)) {
			throw JapaneseMessages.createError("AppendException", "You must specify a sheet");
		}
		boolean allowformula = StringUtil.toBoolean(cx.getProperty("allowformula"), true);
		ExcelOptions options = createOptions(cx);
		Workbook workBook = null;
		try {
			workBook = Workbooks.open(options, false);
			workBook.load();
			Sheet excelSheet = openSheet(workBook, sheetname);
			RowCursor cursor = excelSheet.getCursor();
			// expandList runs before getValues reads "cell", so the column indexes come from the
			// expanded list.
			ExcelValues.expandList("cell", cx.getProperties());
			int[] idx = resolveColumnIndexes(excelSheet, getValues(cx, "cell"));

			String[] dataTypes = getValues(cx, "dataType");
			if (idx.length == 0) {
				throw JapaneseMessages.createError("AppendException", "No cells specified");
			}
			int row;
			String rowId = cx.getProperty("rowid");
			int rid = StringUtil.toInt(rowId, -1);
			// A missing or non-numeric rowid gives -1 and means append: on an empty sheet writing
			// starts at lastRow itself, otherwise one row past it; with a rowid, the row from
			// decrement is opened by insertRows instead.
			if (rid == -1) {
				if (cursor.isEmpty()) {
					row = cursor.bounds.lastRow;
				}
				else {
					row = cursor.bounds.lastRow + 1;
				}
			}
			else {
				row = decrement(rid);
				cursor.insertRows(row, 1);
			}

			String[] rowValueAttrList = getValues(cx, "RowValueAttr");
			if (rowValueAttrList.length == 0) {
				rowValueAttrList = new String[]{"value"};
				ExcelValues.expandList("value", cx.getProperties());
			}
			for (int i = 0; i < rowValueAttrList.length; i++) {
				String[] value = getValues(cx, rowValueAttrList[i]);
				// Every value list must hold exactly one value per resolved cell.
				if (idx.length != value.length) {
					throw JapaneseMessages.createError("AppendException", "The cells and values must match.");
				}
				// With a rowid, each later list gets its own inserted row at the advanced
				// position, e.g. two lists starting at row 4 insert at 4 and then at 5.
				if (rid != -1 && i > 0) {
					cursor.insertRows(row, 1);
				}
				writeRow(cursor, row, idx, value, dataTypes, allowformula);
				// Overwritten on each pass, so it ends holding the last row written, passed
				// through increment.
				cx.setValue("RowId#", increment(row) + "");
				row++;
			}
			Boolean recalculate = StringUtil.toBoolean(cx.getProperty("recalculate"), true);
			if (recalculate.booleanValue()) {
				workBook.recalculate();
			}
			Boolean closeFile = StringUtil.toBoolean(cx.getProperty("CloseFile"), false);
			if (closeFile) {
				workBook.saveAndClose(true);
			}
			else {
				workBook.save(true);
			}

			cx.setValue("file", options.fileName);
			cx.setValue("sheet", excelSheet.getName());
			cx.setValue("range", excelSheet.getRange());
			cx.addResult("Updated workbook: " + options.fileName, "Cell updated in " + excelSheet.getName());
		}
		finally {
			// Release is skipped while Workbooks.isOpen still reports the handle open.
			if ((workBook != null) && !Workbooks.isOpen(options.handle)) {
				workBook.release();
			}
		}
	}
}
