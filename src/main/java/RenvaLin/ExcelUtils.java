package RenvaLin;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class ExcelUtils {
	public static final String[] DATE_PATTERNS = new String[] { 
		"EEE, d MMM yy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "MM/dd/yyyy HH:mm:ss", "EEEE, MMMM dd, yyyy h:mm:ss a",
		"yyyy'-'MM'-'dd'T'HH':'mm':'ss", "yyyy'-'MM'-'dd HH':'mm':'ss'Z'", 
		"M/d/yyyy hh:mm:ss a", "M/d/yyyy hh:mm a", "EEEE, MMMM dd, yyyy h:mm:ss a", "EEEE, MMMM dd yyyy h:mm a", "EEEE, MMMM dd, yyyy",
		"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy", "M/d/yyyy", "dd-MMM-yyyy",
		"dd-MMM-yyyy HH:mm:ss"
	};
	public static final String[] MONTH_NAMES = new String[] { 
		"January", "February", "March", "April", "May", "June", 
		"July", "August", "September", "October", "November", "December" 
	};
	public static final String[] MONTH_SHORT_NAMES = new String[] { 
		"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" 
	};
	public static final String[] WEEKDAY_NAMES = new String[] { 
		"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" 
	};
	public static final String TEXT_TAG_E = StringUtil.decode(new byte[] {});
	public static final String TEXT_TAG_F = StringUtil.decode(new byte[] {});
	public static final String TEXT_TAG_G = StringUtil.decode(new byte[] {});
	public static final String TEXT_TAG_H = StringUtil.decode(new byte[] {});
	public static final String TEXT_TAG_I = StringUtil.decode(new byte[] {});
	private static final String[] TIME_TOKENS;
	private static final String[] DATE_TOKENS;
	private static final Locale FORMAT_LOCALE;
	private static final NumberFormat NUMBER_FORMAT;
	private static int[] SCALE_TABLE_A;
	private static int[] SCALE_TABLE_B;
	private static int[] SCALE_TABLE_C;
	private static int[] SCALE_TABLE_D;
	private static int[] SCALE_TABLE_E;
	private static int[] SCALE_TABLE_F;
	private static int[] SCALE_TABLE_G;
	private static int[] SCALE_TABLE_H;

	public static long parseCellAddress(String address) {
		int colIndex = 0;
		int rowIndex = 0;
		int index;
		for (index = 0; index < address.length(); ++index) {
			final char c = address.charAt(index);
			if (c >= 'a' && c <= 'z') {
				colIndex = colIndex * 26 + (c - 'a') + 1;
			} else {
				if (c < 'A' || c > 'Z') {
					break;
				}
				colIndex = colIndex * 26 + (c - 'A') + 1;
			}
		}
		--colIndex;
		while (index < address.length()) {
			final char c = address.charAt(index);
			if (c < '0') {
				break;
			}
			if (c > '9') {
				break;
			}
			rowIndex = rowIndex * 10 + (address.charAt(index) - '0');
			++index;
		}
		--rowIndex;
		// both halves are packed as unsigned 32-bit values
		return (rowIndex & 0xffffffffL) << 32 | (colIndex & 0xffffffffL);
	}

	public static int columnLettersToIndex(String letters) {
		int colIndex = 0;
		int i = 0;
		final int len = letters.length();
		char c2 = '\u0000';
		while (i < len) {
			c2 = letters.charAt(i++);
			if (c2 >= 'a' && c2 <= 'z') {
				colIndex = colIndex * 26 + (c2 - 'a') + 1;
			} else {
				if (c2 < 'A' || c2 > 'Z') {
					break;
				}
				colIndex = colIndex * 26 + (c2 - 'A') + 1;
			}
		}
		return colIndex - 1;
	}

	public static boolean hasNegativeBounds(final CellRange2 range) {
		return range.getFirstRow() < 0 || range.getFirstColumn() < 0 || range.getLastRow() < 0 || range.getLastColumn() < 0;
	}

	public static boolean inBounds(final int maxCol, final int maxRow, final int colIndex, final int rowIndex) {
		if (colIndex < 0 || colIndex > maxCol) {
			return false;
		}
		if (rowIndex < 0 || rowIndex > maxRow) {
			return false;
		}
		return true;
	}

	public static String columnIndexToLetters(int colIndex) {
		final StringBuffer sb = new StringBuffer();
		sb.setLength(0);
		++colIndex;
		while (colIndex > 0) {
			final int remainder = colIndex % 26;
			final int n = (remainder == 0) ? 26 : remainder;
			colIndex = (colIndex - n) / 26;
			final int c2 = 'A' + n - 1;
			sb.insert(0, (char)c2);
		}
		return sb.toString();
	}

	public static String toCellAddress(final int rowIndex, final int colIndex) {
		final String columnLetters = columnIndexToLetters(colIndex);
		return columnLetters + (rowIndex + 1);
	}

	public static String toRangeAddress(final int startRow, final int startCol, final int endRow, final int endCol) {
		final String startCell = toCellAddress(startRow, startCol);
		final String endCell = toCellAddress(endRow, endCol);
		return startCell + ":" + endCell;
	}

	public static String formatMessage(final String pattern, final String... args) {

		if(StringUtil.isEmpty(pattern))
		{
			return "";
		}

		final String escaped = pattern.replaceAll("'", "''");
		return MessageFormat.format(escaped, (Object[])args);
	}

	public static String formatInteger(int i) {
		if (i == 0) {
			i = 0;
		}

		synchronized(NUMBER_FORMAT) {
			return NUMBER_FORMAT.format(i);
		}
	}

	public static String formatDouble(double d) {
		// turns -0.0 into 0.0
		if (d == 0.0) {
			d = 0.0;
		}

		synchronized(NUMBER_FORMAT) {
			return NUMBER_FORMAT.format(d);
		}
	}
	public static String cellTypeToString(final int type) {
		if (type == 1) {
			return "n";
		}
		if (type == 0) {
			return "s";
		}
		if (type == 2) {
			return "b";
		}
		if (type == 3) {
			return "e";
		}
		if (type == 4) {
			return "str";
		}
		if (type == 5) {
			return "inlineStr";
		}
		return "";
	}

	public static int cellTypeFromString(final String type) {
		if (type.equals("") || type.equals("n")) {
			return 1;
		}
		if (type.equals("s")) {
			return 0;
		}
		if (type.equals("b")) {
			return 2;
		}
		if (type.equals("str")) {
			return 4;
		}
		if (type.equals("e")) {
			return 3;
		}
		if (type.equals("inlineStr")) {
			return 5;
		}
		return 1;
	}

	public static String toXmlElement(final String tag, final String str) {
		final StringBuffer sb = new StringBuffer();
		if (str.equals("") || str.equals("auto=;indexed=;rgb=;tint=;theme=")) {
			return "";
		}
		sb.append("<" + tag);
		final String[] parts = str.split(";");
		for (int i = 0; i < parts.length; ++i) {
			final String[] pair = parts[i].split("=");
			if (pair.length >= 2 && !pair[1].equals("")) {
				sb.append(formatMessage(" {0}=\"{1}\"", pair[0], pair[1]));
			}
		}
		sb.append("/>");
		return sb.toString();
	}

	public static int borderStyleFromString(final String styleName) {
		if (styleName.equals("") || styleName.equals("none")) {
			return 0;
		}
		if (styleName.equals("thin")) {
			return 1;
		}
		if (styleName.equals("medium")) {
			return 2;
		}
		if (styleName.equals("dashed")) {
			return 3;
		}
		if (styleName.equals("dotted")) {
			return 4;
		}
		if (styleName.equals("thick")) {
			return 5;
		}
		if (styleName.equals("double")) {
			return 6;
		}
		if (styleName.equals("hair")) {
			return 7;
		}
		if (styleName.equals("mediumDashed")) {
			return 8;
		}
		if (styleName.equals("dashDot")) {
			return 9;
		}
		if (styleName.equals("mediumDashDot")) {
			return 10;
		}
		if (styleName.equals("dashDotDot")) {
			return 11;
		}
		if (styleName.equals("mediumDashDotDot")) {
			return 12;
		}
		if (styleName.equals("slantDashDot")) {
			return 13;
		}
		return 0;
	}

	public static String borderStyleToString(final int style) {
		if (style == 0) {
			return "none";
		}
		if (style == 1) {
			return "thin";
		}
		if (style == 2) {
			return "medium";
		}
		if (style == 3) {
			return "dashed";
		}
		if (style == 4) {
			return "dotted";
		}
		if (style == 5) {
			return "thick";
		}
		if (style == 6) {
			return "double";
		}
		if (style == 7) {
			return "hair";
		}
		if (style == 8) {
			return "mediumDashed";
		}
		if (style == 9) {
			return "dashDot";
		}
		if (style == 11) {
			return "dashDotDot";
		}
		if (style == 10) {
			return "mediumDashDot";
		}
		if (style == 12) {
			return "mediumDashDotDot";
		}
		if (style == 13) {
			return "slantDashDot";
		}
		return "none";
	}

	public static int parseBinaryFlags(String val1, String val2) {
		if (val1.equals("")) {
			val1 = "0";
		}
		if (val2.equals("")) {
			val2 = "0";
		}
		if (val1.equals("0") && val2.equals("0")) {
			return 0;
		}
		if (val1.equals("1") && val2.equals("0")) {
			return 1;
		}
		if (val1.equals("0") && val2.equals("1")) {
			return 2;
		}
		if (val1.equals("1") && val2.equals("1")) {
			return 3;
		}
		return 0;
	}

	public static int underlineFromString(final String s) {
		if (s.equals("") || s.equals("none")) {
			return 0;
		}
		if (s.equals("single")) {
			return 1;
		}
		if (s.equals("double")) {
			return 2;
		}
		if (s.equals("singleAccounting")) {
			return 3;
		}
		if (s.equals("doubleAccounting")) {
			return 4;
		}
		return 0;
	}

	public static int fontPositionFromString(String val1, final String val2) {
		if (val1.equals("")) {
			val1 = "0";
		}
		if (val1.equals("0") && val2.equals("")) {
			return 0;
		}
		if (val1.equals("1") && val2.equals("")) {
			return 1;
		}
		if (val1.equals("0") && val2.equals("superscript")) {
			return 2;
		}
		if (val1.equals("0") && val2.equals("subscript")) {
			return 3;
		}
		if (val1.equals("1") && val2.equals("superscript")) {
			return 4;
		}
		if (val1.equals("1") && val2.equals("subscript")) {
			return 5;
		}
		return 0;
	}

	public static int verticalAlignFromString(String s) {
		if (s.equals("")) {
			s = "bottom";
		}
		if (s.equals("bottom")) {
			return 0;
		}
		if (s.equals("top")) {
			return 1;
		}
		if (s.equals("center")) {
			return 2;
		}
		if (s.equals("justify")) {
			return 3;
		}
		if (s.equals("distributed")) {
			return 4;
		}
		return 0;
	}

	public static int horizontalAlignFromString(String s) {
		if (s.equals("")) {
			s = "general";
		}
		if (s.equals("general")) {
			return 0;
		}
		if (s.equals("left")) {
			return 1;
		}
		if (s.equals("center")) {
			return 2;
		}
		if (s.equals("right")) {
			return 3;
		}
		if (s.equals("fill")) {
			return 4;
		}
		if (s.equals("justify")) {
			return 5;
		}
		if (s.equals("centerContinuous")) {
			return 6;
		}
		if (s.equals("distributed")) {
			return 7;
		}
		return 0;
	}

	public static String horizontalAlignToString(final int halign) {
		switch (halign) {
		case 0: {
			return "";
		}
		case 1: {
			return "left";
		}
		case 2: {
			return "center";
		}
		case 3: {
			return "right";
		}
		case 4: {
			return "fill";
		}
		case 5: {
			return "justify";
		}
		case 6: {
			return "centerContinuous";
		}
		case 7: {
			return "distributed";
		}
		default: {
			return "general";
		}
		}
	}

	public static String verticalAlignToString(final int valign) {
		switch (valign) {
		case 0: {
			return "";
		}
		case 1: {
			return "top";
		}
		case 2: {
			return "center";
		}
		case 3: {
			return "justify";
		}
		case 4: {
			return "distributed";
		}
		default: {
			return "bottom";
		}
		}
	}

	public static void ensureVectorSize(final Vector vec, final int index) {
		if (index >= vec.size()) {
			vec.setSize(index + 10);
		}
	}

	public static boolean isNumber(final String str) {
		final double[] tmp = { 0.0};
		return tryParseDouble(str, tmp);
	}


	public static boolean tryParseDate(final String str, final double[] result, final boolean toGmtTz) {
		final Date date = parseDate(str);
		if (date == null) {
			return false;
		}
		result[0] = DateUtil.toExcelSerial(date, toGmtTz);
		return true;
	}

	public static boolean tryParseDouble(final String str, final double[] result) {
		try {
			result[0] = Double.parseDouble(str);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	public static Date parseDate(final String str) {
		Date val = null;
		try {
			final CalendarDate calendarDate = new CalendarDate();
			val = calendarDate.parse(str, DATE_PATTERNS, false, false, true, Locale.US, true).toJavaDate();
		}
		catch (Exception ex) {
			final String[] formats = { "M/d/yyyy", "MM/dd/yyyy", "MM/dd/yyyy HH:mm:ss", "M/d/yyyy HH:mm:ss" };
			for (int i = 0; i < formats.length; ++i) {
				final DateFormat format = new SimpleDateFormat(formats[i]);
				try {
					val = format.parse(str);
					if (val != null) {
						break;
					}
					continue;
				}
				catch (ParseException ex2) {
				}
			}
		}
		return val;
	}

	public static String escapeXml(final String input) {
		final StringBuffer sb = new StringBuffer();
		for (int i = 0; i < input.length(); ++i) {
			final char c = input.charAt(i);
			switch (c) {
			case '<': {
				sb.append("&lt;");
				break;
			}
			case '>': {
				sb.append("&gt;");
				break;
			}
			case '&': {
				sb.append("&amp;");
				break;
			}
			case '\'': {
				sb.append("&apos;");
				break;
			}
			case '\"': {
				sb.append("&quot;");
				break;
			}
			default: {
				sb.append(c);
				break;
			}
			}
		}
		return sb.toString();
	}

	public static String unescapeXml(final String input) {
		final StringBuffer sb = new StringBuffer();
		final StringBuffer entity = new StringBuffer();
		boolean inEntity = false;
		for (int i = 0; i < input.length(); ++i) {
			final char c = input.charAt(i);
			final String currEn = entity.toString();
			if (inEntity) {
				if (c == ';') {
					if (StringUtil.equalsIgnoreCase(currEn, "lt")) {
						sb.append('<');
					}
					else if (StringUtil.equalsIgnoreCase(currEn, "gt")) {
						sb.append('>');
					}
					else if (StringUtil.equalsIgnoreCase(currEn, "apos")) {
						sb.append('\'');
					}
					else if (StringUtil.equalsIgnoreCase(currEn, "quot")) {
						sb.append('\"');
					}
					else if (StringUtil.equalsIgnoreCase(currEn, "amp")) {
						sb.append('&');
					}
					else if (StringUtil.equalsIgnoreCase(currEn, "")) {
						sb.append('>');
					}
					inEntity = false;
					entity.setLength(0);
				}
				else {
					entity.append(c);
				}
			}
			else if (c == '&') {
				inEntity = true;
			}
			else {
				sb.append(c);
			}
		}
		if (entity.length() > 0) {
			sb.append(entity);
		}
		return sb.toString();
	}

	public static int parseIntOrDefault(final String input, final int defVal) {
		try {
			return Integer.parseInt(input);
		}
		catch (Exception ex) {
			return defVal;
		}
	}

	public static long packIntPair(final int hi, final int lo) {
		return (long)hi << 32 | lo;
	}

	public static String detectValueType(final String value) {
		boolean foundNumber = false;
		boolean foundDate = false;
		final String v = StringUtil.normalize(value);
		try {
			final NumberFormatTokenizer tok = new NumberFormatTokenizer(v);
			while (true) {
				final TypeTag token = tok.nextToken();
				if (token.type == 4) {
					break;
				}
				if (token.type == 3) {
					final char check = token.text.charAt(0);
					if ("0#?".indexOf(check) >= 0 || Character.isDigit(check) || containsString(token.text, ExcelUtils.DATE_TOKENS)) {
						foundNumber = true;
					}
					else if ("ymdhsYMDHS".indexOf(check) >= 0 || containsString(token.text, ExcelUtils.TIME_TOKENS)) {
						foundDate = true;
					}
					else {
						continue;
					}
				}
			}
		}
		catch (Exception ex) {}
		if (foundDate) {
			return "date";
		}
		if (foundNumber) {
			return "n";
		}
		return "s";
	}

	public static boolean isDateTimeFormat(final String format) {

		if(StringUtil.isEmpty(format))
		{
			return false;
		}

		final String category = StyleSheet.getFormatCategory(format);
		if (category.equals("Date&Time")) {
			return true;
		}
		if (category.equals("Unknown")) {
			final double[] tmp = { 0.0};
			return tryParseDate(format, tmp, false);
		}
		return false;
	}

	public static String quoteString(final String input) {
		if (input == null) {
			return input;
		}
		final StringBuilder sb = new StringBuilder();
		final char[] chars = input.toCharArray();
		sb.append('\'');
		for (int i = 0; i < chars.length; ++i) {
			final char c = chars[i];
			if (c == '\'') {
				sb.append('\'');
			}
			sb.append(c);
		}
		sb.append('\'');
		return sb.toString();
	}

	private static boolean containsString(final String value, final String[] tokens) {
		for (int i = 0; i < tokens.length; ++i) {
			if (tokens[i].equals(value)) {
				return true;
			}
		}
		return false;
	}

	static {
		TIME_TOKENS = new String[] { "AM/PM", "am/pm", "A/P", "a/p" };
		DATE_TOKENS = new String[] { "E+", "E-", "e+", "e-", "E", "e" };
		FORMAT_LOCALE = new Locale("en");
		(NUMBER_FORMAT = NumberFormat.getInstance(ExcelUtils.FORMAT_LOCALE)).setGroupingUsed(false);
		ExcelUtils.NUMBER_FORMAT.setMinimumFractionDigits(0);
		ExcelUtils.NUMBER_FORMAT.setMaximumFractionDigits(100);
		ExcelUtils.SCALE_TABLE_A = new int[] { 
			0, 1, 1, 1, 1, 3, 3, 4, 4, 5,
			7, 7, 8, 8, 9, 9, 11, 11, 12, 13, 
			13, 15, 15, 16, 16, 17, 17, 19, 20, 20, 
			21, 21, 23, 23, 24, 24, 25, 25, 27, 28, 
			28, 29, 29, 31, 31, 32, 32, 33, 35, 35, 
			36, 36, 37, 37, 39, 39, 40, 41, 41, 43, 
			43, 44, 44, 45, 45, 47, 48, 48, 49, 49, 
			51, 51, 52, 52, 53, 55, 55, 56, 56, 57, 
			57, 59, 59, 60, 61, 61, 63, 63, 64, 64, 
			65, 65, 67, 68, 68, 69, 69, 71, 71, 72,
			72
		};
		ExcelUtils.SCALE_TABLE_B = new int[] { 
				0, 1, 1, 1, 1, 3, 3, 4, 4, 5, 
				5, 7, 7, 8, 8, 9, 9, 11, 11, 12, 
				12, 13, 13, 15, 15, 16, 16, 17, 17, 19, 
				19, 20, 20, 21, 21, 23, 23, 24, 24, 25, 
				25, 27, 27, 28, 28, 29, 29, 31, 31, 32, 
				32, 33, 33, 35, 35, 36, 36, 37, 37, 39, 
				39, 40, 40, 41, 41, 43, 43, 44, 44, 45, 
				45, 47, 47, 48, 48, 49, 49, 51, 51, 52, 
				52, 53, 53, 55, 55, 56, 56, 57, 57, 59,
				59, 60, 60, 61, 61, 63, 63, 64, 64, 65, 
				65
		};
		ExcelUtils.SCALE_TABLE_C = new int[] { 
				0, 1, 1, 1, 1, 3, 3, 4, 4, 5, 
				5, 5, 7, 8, 8, 8, 9, 9, 11, 11, 
				12, 12, 12, 15, 15, 16, 16, 17, 17, 19, 
				19, 20, 20, 21, 21, 23, 23, 24, 24, 25, 
				25, 27, 27, 28, 28, 29, 29, 31, 31, 32, 
				32, 33, 33, 35, 35, 36, 36, 37, 37, 39, 
				39, 40, 40, 41, 41, 43, 43, 44, 44, 45, 
				45, 47, 47, 48, 48, 49, 49, 51, 51, 52, 
				52, 53, 53, 55, 55, 56, 56, 57, 57, 59, 
				59, 60, 60, 61, 61, 63, 63, 64, 64, 65, 
				65
		};
		ExcelUtils.SCALE_TABLE_D = new int[] { 
				0, 1, 1, 1, 1, 3, 3, 4, 4, 5,
				7, 7, 8, 8, 9, 9, 11, 11, 12, 13,
				13, 15, 15, 16, 16, 17, 17, 19, 20, 20,
				21, 21, 23, 23, 24, 24, 25, 27, 27, 28, 
				28, 29, 29, 31, 31, 32, 33, 33, 35, 35, 
				36, 36, 37, 37, 39, 40, 40, 41, 41, 43, 
				43, 44, 44, 45, 47, 47, 48, 48, 49, 49,
				51, 51, 52, 53, 53, 55, 55, 56, 56, 57, 
				59, 59, 60, 60, 61, 61, 63, 63, 64, 65, 
				65, 67, 67, 68, 68, 69, 69, 71, 72, 72,
				73
		};
		ExcelUtils.SCALE_TABLE_E = new int[0];
		ExcelUtils.SCALE_TABLE_F = new int[0];
		ExcelUtils.SCALE_TABLE_G = new int[0];
		ExcelUtils.SCALE_TABLE_H = new int[0];
	}

	/** Parses "A1:C3", "$B$2", "Sheet1!A1:D10", "A:C" or "2:5" into {startColumn, endColumn, startRow, endRow}, 1-based. */
	public static int[] parseRange(final String range) {
		if (StringUtil.isBlank(range)) {
			throw new IllegalArgumentException("The range is empty.");
		}
		String r = range.trim();
		r = r.substring(r.lastIndexOf('!') + 1);
		final int colon = r.indexOf(':');
		final int[] start = parseRangeCell(colon < 0 ? r : r.substring(0, colon), range);
		final int[] end = colon < 0 ? start : parseRangeCell(r.substring(colon + 1), range);
		final int startCol = start[0] > 0 ? start[0] : 1, endCol = end[0] > 0 ? end[0] : 16384;
		final int startRow = start[1] > 0 ? start[1] : 1, endRow = end[1] > 0 ? end[1] : 1048576;
		return new int[] { Math.min(startCol, endCol), Math.max(startCol, endCol), Math.min(startRow, endRow), Math.max(startRow, endRow) };
	}

	// {column, row}, 1-based, 0 where the part is missing
	private static int[] parseRangeCell(final String cell, final String range) {
		final java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$?([A-Za-z]{0,3})\\$?(\\d{0,7})").matcher(cell.trim());
		if (!m.matches() || (m.group(1).length() == 0 && m.group(2).length() == 0)) {
			throw new IllegalArgumentException("Invalid range: " + range);
		}
		final int col = m.group(1).length() == 0 ? 0 : columnLettersToIndex(m.group(1)) + 1;
		final int row = m.group(2).length() == 0 ? 0 : Integer.parseInt(m.group(2));
		if (col > 16384 || row > 1048576 || (m.group(2).length() > 0 && row == 0)) {
			throw new IllegalArgumentException("Invalid range: " + range);
		}
		return new int[] { col, row };
	}

	/** A number format code without locale and color tags and fill or padding codes; a currency tag [$€-407] becomes its symbol. */
	public static String normalizeFormat(final String format) {
		if (format == null) {
			return null;
		}
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < format.length(); i++) {
			final char c = format.charAt(i);
			if (c == '"') {
				int end = format.indexOf('"', i + 1);
				end = end < 0 ? format.length() - 1 : end;
				sb.append(format, i, end + 1);
				i = end;
			} else if (c == '\\' && i + 1 < format.length()) {
				sb.append(format.charAt(++i));
			} else if ((c == '_' || c == '*') && i + 1 < format.length()) {
				i++;
			} else if (c == '[') {
				final int end = format.indexOf(']', i);
				if (end < 0) {
					sb.append(format.substring(i));
					break;
				}
				final String inner = format.substring(i + 1, end);
				if (inner.startsWith("$")) {
					final int dash = inner.indexOf('-');
					sb.append(inner, 1, dash < 0 ? inner.length() : dash);
				} else if (inner.matches("(?i)h+|m+|s+|[<>=].*")) {
					sb.append('[').append(inner).append(']');
				}
				i = end;
			} else {
				sb.append(c);
			}
		}
		return sb.toString().trim();
	}
}
