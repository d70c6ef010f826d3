package RenvaLin;

/**
 * The Excel error values a formula can give (#NULL!, #DIV/0!, #VALUE!, #REF!, #NAME?, #NUM!, #N/A),
 * plus the engine's own states for a formula that failed to calculate or refers to itself.
 * Each is one shared instance, so callers compare them with ==.
 */
final class ErrorValues {
	public static final ErrorValues NULL_ERROR = new ErrorValues("#NULL!", 1);
	public static final ErrorValues DIV_ZERO_ERROR = new ErrorValues("#DIV/0!", 2);
	public static final ErrorValues VALUE_ERROR = new ErrorValues("#VALUE!", 3);
	public static final ErrorValues REF_ERROR = new ErrorValues("#REF!", 4);
	public static final ErrorValues NAME_ERROR = new ErrorValues("#NAME?", 5);
	public static final ErrorValues NUM_ERROR = new ErrorValues("#NUM!", 6);
	public static final ErrorValues NA_ERROR = new ErrorValues("#N/A", 7);

	/** A formula whose calculation threw; the spreadsheet reports the formula error. */
	public static final ErrorValues CALC_ERROR = new ErrorValues("#CALC!", 0);
	/** A formula that depends on its own cell. */
	public static final ErrorValues CIRCULAR_ERROR = new ErrorValues("#CIRCULAR!", 0);

	private static final ErrorValues[] EXCEL_ERRORS = { NULL_ERROR, DIV_ZERO_ERROR, VALUE_ERROR,
			REF_ERROR, NAME_ERROR, NUM_ERROR, NA_ERROR };

	private final String text;
	private final int errorType;

	private ErrorValues(String text, int errorType) {
		this.text = text;
		this.errorType = errorType;
	}

	/** The text Excel shows for the error, e.g. "#DIV/0!". */
	public String getErrorText() {
		return text;
	}

	/** The number ERROR.TYPE gives for the error (1 = #NULL! ... 7 = #N/A), 0 for the engine's own states. */
	public int getErrorType() {
		return errorType;
	}

	/** The Excel error written as the given text (any case), or null. */
	public static ErrorValues fromString(String text) {
		if (text == null) {
			return null;
		}
		for (int i = 0; i < EXCEL_ERRORS.length; i++) {
			if (EXCEL_ERRORS[i].text.equalsIgnoreCase(text.trim())) {
				return EXCEL_ERRORS[i];
			}
		}
		return null;
	}

	/**
	 * Whether a cell read from a workbook holds an error: an error value, or a cell of the error
	 * type ("e" in the sheet XML, "error", or the spreadsheet's cell type 3).
	 */
	public static boolean isError(Object cellType, Object value) {
		if (value instanceof ErrorValues) {
			return true;
		}
		if (cellType instanceof Number) {
			return ((Number) cellType).intValue() == 3;
		}
		return cellType != null && ("e".equalsIgnoreCase(cellType.toString())
				|| "error".equalsIgnoreCase(cellType.toString()));
	}

	@Override
	public String toString() {
		return text;
	}
}
