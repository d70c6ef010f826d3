package RenvaLin;

/**
 * EXCELOPS.CREATE: adds a sheet to a workbook, with a header row of the given
 * column names and the given number format on each column.
 * Inputs: file, sheet, columnnames and columnformats (comma-separated lists)
 * and overwrite (replace a sheet of the same name).
 */
public class CreateSheetCommand extends ExcelFileExtensions implements LicenseTask {

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(Connection2 cx) throws ProviderException {
		if (!isOpenXml(cx)) {
			throw JapaneseMessages.createError("CreateWorksheetException", "This Excel file version is not supported.");
		}
		if (isStreamSource(cx)) {
			throw JapaneseMessages.createError("CreateWorksheetException", "The stream data could not be modified");
		}
		String sheetName = cx.getProperty("sheet");
		if (StringUtil.isEmpty(sheetName)) {
			throw JapaneseMessages.createError("CreateWorksheetException", "Sheet is invalid: {0}", sheetName);
		}
		String[] names = StringUtil.split(cx.getProperty("columnnames"), ',');
		String[] formats = StringUtil.split(cx.getProperty("columnformats"), ',');
		boolean overwrite = StringUtil.toBoolean(cx.getProperty("overwrite"), false);

		ExcelOptions options = createOptions(cx);
		Workbook wb = null;
		try {
			wb = Workbooks.open(options, true); // a new workbook when the file does not exist yet
			wb.load();
			if (overwrite) {
				wb.removeSheet(sheetName);
			}
			Sheet sheet = wb.addSheet(sheetName);

			String[] letters = new String[names.length];
			for (int i = 0; i < names.length; i++) {
				letters[i] = ExcelValues.indexToColumnName(i);
			}
			int[] idx = resolveColumnIndexes(sheet, letters);
			if (names.length > 0) {
				RowCursor cursor = sheet.getCursor();
				writeRow(cursor, cursor.bounds.firstRow, idx, names, null, false);
			}
			for (int i = 0; i < idx.length && i < formats.length; i++) {
				if (!StringUtil.isEmpty(formats[i])) {
					sheet.setColumnFormat(idx[i], formats[i]);
				}
			}

			if (StringUtil.toBoolean(cx.getProperty("CloseFile"), false)) {
				wb.saveAndClose(true);
			}
			else {
				wb.save(true);
			}
			cx.setValue("file", options.fileName);
			cx.setValue("sheet", sheet.getName());
			cx.addResult("Updated workbook: " + options.fileName, "Sheet " + sheet.getName() + " created with " + names.length + " columns");
		}
		finally {
			if ((wb != null) && !Workbooks.isOpen(options.handle)) {
				wb.release();
			}
		}
	}
}
