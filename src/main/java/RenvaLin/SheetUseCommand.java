package RenvaLin;

/**
 * Removes a sheet from a workbook (DROP TABLE). Inputs: file, sheet and
 * overwrite (the workbook is saved over its file).
 */
public class SheetUseCommand extends ExcelFileExtensions implements LicenseTask {

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(Connection2 cx) throws ProviderException {
		if (!isOpenXml(cx)) {
			throw JapaneseMessages.createError("DropWorksheetException", "This Excel file version is not supported.");
		}
		if (isStreamSource(cx)) {
			throw JapaneseMessages.createError("DropWorksheetException", "The stream data could not be modified");
		}
		String sheetName = cx.getProperty("sheet");
		if (StringUtil.isEmpty(sheetName)) {
			throw JapaneseMessages.createError("DropWorksheetException", "Sheet is invalid: {0}", sheetName);
		}

		ExcelOptions options = createOptions(cx);
		Workbook wb = null;
		try {
			wb = Workbooks.open(options, false);
			wb.load();
			if (!wb.removeSheet(sheetName)) {
				throw JapaneseMessages.createError("DropWorksheetException", "The \"{0}\" sheet does not exist", sheetName);
			}
			if (StringUtil.toBoolean(cx.getProperty("recalculate"), true)) {
				wb.recalculate();
			}
			if (StringUtil.toBoolean(cx.getProperty("CloseFile"), false)) {
				wb.saveAndClose(true);
			}
			else {
				wb.save(true);
			}
			cx.setValue("file", options.fileName);
			cx.setValue("sheet", sheetName);
			cx.addResult("Updated workbook: " + options.fileName, "Sheet " + sheetName + " removed");
		}
		finally {
			if ((wb != null) && !Workbooks.isOpen(options.handle)) {
				wb.release();
			}
		}
	}
}
