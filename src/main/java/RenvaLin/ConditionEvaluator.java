package RenvaLin;

/**
 * The rule LEFT and RIGHT share: the first or last num_chars characters of a text, num_chars
 * defaulting to 1; a negative or non-numeric count gives #VALUE!.
 */
final class ConditionEvaluator {
	private ConditionEvaluator() {
	}

	/**
	 * @param args the text and the optional number of characters
	 * @param is1904 whether dates count from 1904
	 * @param fromLeft true for LEFT, false for RIGHT
	 */
	public static Object evaluate(Object[] args, boolean is1904, boolean fromLeft) {
		if (args[0] instanceof ErrorValues) {
			return args[0];
		}
		String text = SpreadsheetUtils.toText(args[0]);
		int count = 1;
		if (args.length > 1) {
			if (args[1] instanceof ErrorValues) {
				return args[1];
			}
			int[] n = { 0 };
			if (!SpreadsheetUtils.convertToInt(args[1], n, is1904) || n[0] < 0) {
				return ErrorValues.VALUE_ERROR;
			}
			count = n[0];
		}
		count = Math.min(count, text.length());
		return fromLeft ? text.substring(0, count) : text.substring(text.length() - count);
	}
}
