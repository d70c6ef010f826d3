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
		String sheetname = cx.getAttribute("sheet");
		if (StringUtil.isEmpty(sheetname)) {
			throw JapaneseMessages.createError("AppendException", "You must specify a sheet");
		}
		boolean allowformula = StringUtil.toBoolean(cx.getAttribute("allowformula"), true);
		WorkbookOptions options = createOptions(cx);
		ExcelWorkbook workBook = null;
		try {
			workBook = WorkbookCache.open(options, false);
			workBook.initialize();
			ExcelSheet excelSheet = openSheet(workBook, sheetname);
			RowCursor cursor = excelSheet.getCursor();
			ExcelValues.expandList("cell", cx.getProperties());
			int[] idx = resolveColumnIndexes(excelSheet, getValues(cx, "cell"));

			String[] dataTypes = getValues(cx, "dataType");
			if (idx.length == 0) {
				throw JapaneseMessages.createError("AppendException", "No cells specified");
			}
			int row;
			String rowId = cx.getAttribute("rowid");
			int rid = StringUtil.toInt(rowId, -1);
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
				cursor.setCell(row, 1);
			}

			String[] rowValueAttrList = getValues(cx, "RowValueAttr");
			if (rowValueAttrList.length == 0) {
				rowValueAttrList = new String[]{"value"};
				ExcelValues.expandList("value", cx.getProperties());
			}
			for (int i = 0; i < rowValueAttrList.length; i++) {
				String[] value = getValues(cx, rowValueAttrList[i]);
				if (idx.length != value.length) {
					throw JapaneseMessages.createError("AppendException", "The cells and values must match.");
				}
				writeRow(cursor, row, idx, value, dataTypes, allowformula);
				cx.setOutput("RowId#", increment(row) + "");
				row++;
			}
			Boolean recalculate = StringUtil.toBoolean(cx.getAttribute("recalculate"), true);
			if (recalculate.booleanValue()) {
				workBook.recalculate();
			}
			Boolean closeFile = StringUtil.toBoolean(cx.getAttribute("CloseFile"), false);
			if (closeFile) {
				workBook.saveAndClose(true);
			}
			else {
				workBook.save(true);
			}

			cx.setOutput("file", options.fileName);
			cx.setOutput("sheet", excelSheet.getName());
			cx.setOutput("range", excelSheet.getRange());
			cx.setStatus("Updated workbook: " + options.fileName, "Cell updated in " + excelSheet.getName());
		}
		finally {
			if ((workBook != null) && !WorkbookCache.isCached(options.cacheKey)) {
				workBook.release();
			}
		}
	}
}
