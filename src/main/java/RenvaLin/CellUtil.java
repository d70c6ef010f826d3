package RenvaLin;

import java.sql.Types;

/**
 * Cell helpers of the streaming reader: the java.sql.Types type a number format gives its values,
 * the validity of a sheet dimension and Excel's error values.
 */
final class CellUtil {
    /** The error values a formula can give. */
    private static final String[] FORMULA_ERRORS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!",
            "#N/A", "#GETTING_DATA", "#SPILL!", "#CALC!", "#FIELD!", "#BLOCKED!", "#UNKNOWN!", "#CONNECT!", "#BUSY!" };

    private CellUtil() {
    }

    /**
     * The type of the values of a number format code: DATE, TIME or TIMESTAMP for date and time
     * formats, INTEGER for whole-number formats, DOUBLE for other number formats and for General,
     * VARCHAR for text ("@").
     */
    public static int cellTypeOfFormat(String formatCode) {
        return classify(formatCode, Types.DOUBLE);
    }

    /** As cellTypeOfFormat, but General (or no format) gives -99: the value decides its type. */
    public static int cellTypeOfNumFmt(String formatCode) {
        return classify(formatCode, -99);
    }

    /** True if the dimension is a range of more than one cell, in the sheet's bounds. */
    public static boolean isValid(Dimension dimension) {
        if (dimension == null) return false;
        if (dimension.firstRow < 1 || dimension.firstColumn < 1) return false;
        if (dimension.lastRow < dimension.firstRow || dimension.lastColumn < dimension.firstColumn) return false;
        if (dimension.lastRow > CellRefUtil.MAX_ROWS || dimension.lastColumn > CellRefUtil.MAX_COLUMNS) return false;
        return !(dimension.firstRow == dimension.lastRow && dimension.firstColumn == dimension.lastColumn);
    }

    /** True if the value is an error value of the kind ("FORMULA": #DIV/0!, #N/A, #REF! ...). */
    public static boolean matchesErrorType(String kind, String value) {
        if (value == null || !"FORMULA".equalsIgnoreCase(kind)) return false;
        String v = value.trim();
        for (int i = 0; i < FORMULA_ERRORS.length; i++) {
            if (FORMULA_ERRORS[i].equalsIgnoreCase(v)) return true;
        }
        return false;
    }

    private static int classify(String formatCode, int generalType) {
        if (formatCode == null) return generalType;
        String code = formatCode;
        int section = firstSectionEnd(code);
        code = code.substring(0, section);
        StringBuilder sb = new StringBuilder();
        boolean elapsed = false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '"') {
                int end = code.indexOf('"', i + 1);
                i = end < 0 ? code.length() : end;
            } else if (c == '\\' || c == '_' || c == '*') {
                i++;
            } else if (c == '[') {
                int end = code.indexOf(']', i);
                if (end < 0) break;
                String inner = code.substring(i + 1, end).toLowerCase();
                if (inner.matches("h+|m+|s+")) elapsed = true;
                i = end;
            } else {
                sb.append(Character.toLowerCase(c));
            }
        }
        String s = sb.toString().trim();
        if (s.length() == 0 && !elapsed) return formatCode.trim().length() == 0 ? generalType : Types.VARCHAR;
        if (s.equals("general")) return generalType;
        s = s.replace("am/pm", "").replace("a/p", "");
        boolean ampm = s.length() != sb.toString().trim().length();
        boolean date = s.indexOf('y') >= 0 || s.indexOf('d') >= 0 || s.indexOf('e') >= 0 && s.indexOf('0') < 0 && s.indexOf('#') < 0;
        boolean time = elapsed || ampm || s.indexOf('h') >= 0 || s.indexOf('s') >= 0;
        if (s.indexOf('m') >= 0 && !time) date = true;
        if (date && time) return Types.TIMESTAMP;
        if (date) return Types.DATE;
        if (time) return Types.TIME;
        if (s.indexOf('@') >= 0) return Types.VARCHAR;
        if (s.indexOf('0') >= 0 || s.indexOf('#') >= 0 || s.indexOf('?') >= 0) {
            if (s.indexOf('.') >= 0 || s.indexOf('%') >= 0 || s.indexOf('e') >= 0 || s.indexOf('/') >= 0) return Types.DOUBLE;
            return Types.INTEGER;
        }
        return Types.VARCHAR;
    }

    /** The end of the first section of a format code (its first ';' outside quotes). */
    private static int firstSectionEnd(String code) {
        boolean quoted = false;
        for (int i = 0; i < code.length(); i++) {
            char c = code.charAt(i);
            if (c == '"') quoted = !quoted;
            else if (c == '\\' && !quoted) i++;
            else if (c == ';' && !quoted) return i;
        }
        return code.length();
    }
}
