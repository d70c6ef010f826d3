package RenvaLin;

final class ExcelTargetFactory implements ExcelReader {
	@Override
	public TargetConfig createQuery() {
		return new ExcelSheetQuery();
	}

	@Override
	public TargetConfig createHeaderReader() {
		return new ExcelSheetHeaderReader();
	}
}
