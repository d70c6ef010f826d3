package RenvaLin;

/** Small helpers of the EDI readers and writers. */
public class EdiUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The value of a numeric element; leading zeros are allowed, surrounding blanks ignored. */
	public static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new CompressionException(1100, "Invalid numeric value '" + s + "'.");
		}
	}

	/** Whether two segment or element names are the same (case does not matter). */
	public static boolean sameName(String a, String b) {
		return a != null && a.equalsIgnoreCase(b);
	}

	/** The error for a required element that has no value. */
	public static CompressionException missingElement(int position, String name) {
		return new CompressionException(1104, "Missing required element " + name + " in segment " + position + ".");
	}
}
