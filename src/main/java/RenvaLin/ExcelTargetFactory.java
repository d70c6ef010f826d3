/*
 * Creates the Excel sheet query task and the sheet header reader task.
 */
package RenvaLin;

final class ExcelTargetFactory implements ExcelReader {
	@Override
	public LicenseTask createQuery() {
		return new ExcelSheetQuery();
	}

	@Override
	public LicenseTask createHeaderReader() {
		return new ExcelSheetHeaderReader();
	}
}
