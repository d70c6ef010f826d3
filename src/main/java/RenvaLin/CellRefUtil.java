package RenvaLin;

/**
 * A1-style cell references: rows and columns are 1-based (A = 1), limits 1048576 rows and
 * 16384 columns; '$' marks are ignored. Sheet names are quoted as in formulas ('My Sheet').
 */
final class CellRefUtil {
    public static final int MAX_ROWS = 1048576;
    public static final int MAX_COLUMNS = 16384;

    private CellRefUtil() {
    }

    /** The column of the letters (or of the letters that start a cell reference): "B" and "B7" give 2; 0 without letters. */
    public static int parseColumn(String reference) {
        return parseColumn(reference.toCharArray(), 0, reference.length());
    }

    /** The column of the cell reference in chars[offset, offset + length). */
    public static int parseColumn(char[] chars, int offset, int length) {
        int column = 0;
        for (int i = offset; i < offset + length; i++) {
            char c = chars[i];
            if (c >= 'A' && c <= 'Z') column = column * 26 + (c - 'A' + 1);
            else if (c >= 'a' && c <= 'z') column = column * 26 + (c - 'a' + 1);
            else if (c != '$') break;
        }
        return column;
    }

    /**
     * Parses a cell reference ("B7", "$B$7").
     * @return {row, column}
     * @throws IllegalArgumentException for anything else or a cell outside the sheet.
     */
    public static int[] parseCell(String reference) {
        if (reference == null) throw new IllegalArgumentException("The cell reference is empty.");
        String s = reference.trim();
        int i = 0;
        int n = s.length();
        if (i < n && s.charAt(i) == '$') i++;
        int column = 0;
        int letters = 0;
        while (i < n && Character.isLetter(s.charAt(i)) && s.charAt(i) < 128) {
            column = column * 26 + (Character.toUpperCase(s.charAt(i)) - 'A' + 1);
            letters++;
            i++;
        }
        if (i < n && s.charAt(i) == '$') i++;
        int row = 0;
        int digits = 0;
        while (i < n && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            row = row * 10 + (s.charAt(i) - '0');
            digits++;
            i++;
            if (digits > 7) break;
        }
        if (letters == 0 || letters > 3 || digits == 0 || i != n || row < 1 || row > MAX_ROWS || column > MAX_COLUMNS) {
            throw new IllegalArgumentException("Invalid cell reference: " + reference);
        }
        return new int[] { row, column };
    }

    /**
     * Parses the range of a &lt;dimension ref&gt; ("A1:C10" or "B2").
     * @return {firstRow, lastColumn, lastRow, firstColumn}, the order of Dimension's constructor.
     */
    public static int[] parseDimension(String reference) {
        String s = reference.trim();
        int colon = s.indexOf(':');
        int[] first = parseCell(colon < 0 ? s : s.substring(0, colon));
        int[] last = colon < 0 ? first : parseCell(s.substring(colon + 1));
        return new int[] { Math.min(first[0], last[0]), Math.max(first[1], last[1]),
                Math.max(first[0], last[0]), Math.min(first[1], last[1]) };
    }

    /** The sheet name without its quotes: 'Tom''s Sheet' gives Tom's Sheet. */
    public static String normalizeSheetName(String name) {
        if (name == null) return null;
        String s = name.trim();
        if (s.length() >= 2 && s.charAt(0) == '\'' && s.charAt(s.length() - 1) == '\'') {
            s = s.substring(1, s.length() - 1).replace("''", "'");
        }
        return s;
    }

    /** The sheet name as written in a reference: quoted unless it is letters, digits, '_' and '.' only. */
    public static String quoteSheetName(String name) {
        if (name == null) return null;
        boolean plain = name.length() > 0 && !Character.isDigit(name.charAt(0));
        for (int i = 0; plain && i < name.length(); i++) {
            char c = name.charAt(i);
            plain = Character.isLetterOrDigit(c) || c == '_' || c == '.';
        }
        if (plain) {
            try {
                parseCell(name);
                plain = false;
            } catch (IllegalArgumentException ex) {
                // not a cell reference
            }
        }
        return plain ? name : "'" + name.replace("'", "''") + "'";
    }
}
