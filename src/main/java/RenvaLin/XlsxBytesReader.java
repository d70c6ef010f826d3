package RenvaLin;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * Reads the sheets of a workbook held in memory (the bytes of an .xlsx file).
 */
class XlsxBytesReader {
	private Vector sheetNames;

	/**
	 * @throws CompressionException when the bytes are not a workbook that can be read
	 */
	public XlsxBytesReader(byte bytes[]) {
		ExcelOptions options = new ExcelOptions();
		options.useStream = true;
		options.stream = new ByteArrayInputStream(bytes == null ? new byte[0] : bytes);
		Workbook workbook = new Workbook(options);
		try {
			workbook.load();
			sheetNames = workbook.getSheetNames();
		} catch (Exception ex) {
			throw new CompressionException(ex, 0, "Cannot read the workbook: " + StringUtil.getMessage(ex));
		} finally {
			workbook.release();
		}
	}

	/** The name of the first sheet, or "" when the workbook has none. */
	public String getSheetName() {
		return sheetNames.size() > 0 ? (String) sheetNames.get(0) : "";
	}

	public Vector getSheetNames() {
		return sheetNames;
	}
}
