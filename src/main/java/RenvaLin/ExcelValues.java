package RenvaLin;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * String manipulation class
 *
 */
public class ExcelValues {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.S");

    /**
     * Given the reference name (ex, A, B, AA), returns the index (0 based).
     *
     */
    public static int columnNameToIndex (String columnName) {
        // Expects uppercase A-Z only, with no case folding. "AA" gives 1*26+1-1 = 26; an empty
        // name gives -1.
        int sum = 0;
        for (int i = 0; i < columnName.length(); i++)
            sum = sum * 26 + (int)columnName.charAt(i) - (int)'A' + 1;
        return sum - 1;
    }

    /**
     * Given the column index (0 based), return the column name
     * (e.g. 1 = B, 2 = C, ... 26 = AA)
     */
    public static String indexToColumnName (int index) {
        StringBuffer sb = new StringBuffer ();
        int sigma = index + 1;

        // Bijective base 26 has no zero digit, so a remainder of 0 stands for 'Z'. Index 26: sigma
        // 27, rem 1, sigma 1, then rem 1, sigma 0, giving "AA".
        while (sigma > 0) {
            int rem = sigma % 26;
            if (rem == 0)
                rem = 26;
            sigma = (sigma - rem) / 26;
            sb.insert (0, (char)(65 + rem - 1) + "");
        }
        return sb.toString();
    }

    /**
     * Given a cell address (ex: AA2), return the row (high dword) and column (low dword) indices
     */
    public static long parseCellReference (String cellAddress) {
        int sigma = 0;	/* column name to location step */
        int j = 0;
        for (; j < cellAddress.length (); j++)
        {
            char c = cellAddress.charAt (j);
            if (c >= 'a' && c <= 'z')
                sigma = sigma * 26 + (((int)c - (int)'a') + 1);
            else if (c >= 'A' && c <= 'Z')
                sigma = sigma * 26 + (((int)c - (int)'A') + 1);
            else
                break;
        }
        int nCol = sigma - 1;

        // j now points to the first character after the column letters.
        sigma = 0;
        // Non-digit characters such as '$' are skipped rather than ending the scan, so "B$3" reads
        // as row 2, column 1.
        while (j < cellAddress.length ()) {
            char c = cellAddress.charAt (j++);
            if (c >= '0' && c <= '9')
                sigma = sigma * 10 + ((int) c - (int) '0');
        }
        int nRow = sigma - 1;

        // "AA2" gives (1 << 32) | 26. Missing letters or digits leave -1 in that half, so an empty
        // address returns -1L.
        return ((nRow & 0xFFFFFFFFL) << 32) | ((nCol) & 0xFFFFFFFFL);
    }

    /**
     * Converts an Excel serial date to a Date.
     *
     */
    public static Date toDate(double oadate, boolean base1904) {
        // this excel serial date is considered too large for the tickcount algorithm.
        if (oadate > 2.95846599E06) {
            // Serials past this limit map to the largest Date rather than to null.
            return new Date( Long.MAX_VALUE);
        }

        // handle base 1904 setting.
        if (base1904)
            oadate += 4 * 365.5;

        // serials below 60 are shifted by one day
        if (oadate < 60)
            ++oadate;

        // A base 1904 serial is moved 4 * 365.5 = 1462 days forward. Every serial below 60 is
        // moved one day later.
        long ticks = toTicks(oadate);

        // An out-of-range serial yields null rather than throwing.
        if (ticks == -1L)
            return null;

        Calendar cal = Calendar.getInstance();
        long time_t = ticksToMillis(ticks);
        cal.clear();
        cal.setTimeInMillis(time_t);

        // remove the zone and DST offsets in effect at that time
        int dsttime = cal.get(Calendar.DST_OFFSET);
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        // The serial reads as a wall-clock time but was converted as UTC, so the local offsets are
        // subtracted to keep the same clock reading.
        long localTime_t = time_t - (dsttime + zoneOffset);

        // use the zone offset of the adjusted time if it differs
        cal.setTimeInMillis(localTime_t);
        // If the shift crosses a zone offset change, the offset at the adjusted instant is used.
        // The first DST offset is kept.
        if (zoneOffset != cal.get(Calendar.ZONE_OFFSET)) {
            localTime_t = time_t - (dsttime + cal.get(Calendar.ZONE_OFFSET));
        }
        return new Date(localTime_t);
    }

    /**
     * From an excel serial (oadate) value obtain the time in ticks.
     *
     * @param oadate oadate
     * @return the value in 100 ns ticks, or -1 when out of range
     */
    private static long toTicks (double oadate)
    {
        if (oadate >= 2958466 || oadate <= -657435)
            return -1L;

        // Rounded to the nearest millisecond, away from zero.
        long ticks = (long) (oadate * 86400000.0 + (oadate >= 0.0 ? 0.5: -0.5));

        // ticks is now in milliseconds.

        if (ticks < 0)
            ticks -= (ticks % 86400000) * 2;

        // shift to the tick epoch
        ticks += 59926435200000L;

        // The result must land in [0, 315537897600000) ms on the tick scale; anything outside
        // returns -1.
        if (ticks < 0 || ticks >= 315537897600000L)
            return -1L;

        // One millisecond is 10000 ticks of 100 ns.
        return (ticks * 10000L);
    }

    /**
     * Try/catch wrapper for Double.parseDouble; the parsed value is stored in out[0].
     */
    public static boolean tryParseDouble (String value, double out[])
    {
        try
        {
            // out must have at least one element. Any parse failure returns false and leaves
            // out[0] unchanged, and a null value counts as a failure.
            out[0] = Double.parseDouble(value);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Converts 100 ns ticks counted from 0001-01-01 to milliseconds counted from 1970-01-01.
     */
    private static long ticksToMillis (long ticks) { return (ticks - 621355968000000000L) / 10000L; }

    /**
     * Converts an xml data type name to an internal type name.
     *
     */
    public static String toDbType (String xmlTypeName) {
        // Every type name not listed, including empty, maps to "string".
        if (StringUtil.isEmpty(xmlTypeName))
            return "string";

        if (xmlTypeName.equals("date"))
            return "datetime";
        if (xmlTypeName.equals("n"))
            return "double";
        if (xmlTypeName.equals("b"))
            return "bool";
        if (xmlTypeName.equals("e"))
            return "string";

        return "string";
    }

    /**
     * Converts a type code to the name of that type.
     *
     */
    public static String dataTypeName (int type, boolean base1904) {
        switch (type) {
        case 0:
            return "string";
        case 1:
            // Code 1 becomes "datetime" only when base1904 is set.
            return (base1904) ? "datetime" : "double";
        case 2:
            return "bool";
        case 3:
            return "string";
        case 4:
            return "string";
        case 6:
            return "datetime";
        }
        return "string";
    }
    /**
     * Gets the type code for a string type name
     *
     */
    public static int typeCode (String dbTypeName) {
        if (StringUtil.isEmpty(dbTypeName)) // blank string
            return 0;
        // Matching ignores case, and "double" and "datetime" share code 1. Unknown names give 0.
        if (StringUtil.equalsIgnoreCase (dbTypeName, "double") || StringUtil.equalsIgnoreCase (dbTypeName, "datetime"))
            return 1;
        if (StringUtil.equalsIgnoreCase (dbTypeName, "bool"))
            return 2;
        return 0;
    }

    /**
     * tries to change a given string into a 'double' first, and then formats it as a string
     * using the given locale.
     *
     */
    public static String formatNumber (String number, Locale locale) {
        double[] buffer = new double[]{ 0.0 };
        if (tryParseDouble(number, buffer)) {
            // turn -0.0 into 0.0
            if (buffer[0] == 0.0)
                buffer[0] = 0.0;
            // format.
            NumberFormat format = NumberFormat.getInstance(locale);
            // Grouping is off and fractions are not padded, so in a comma-decimal locale "1234.50"
            // becomes "1234,5".
            format.setMinimumFractionDigits(0);
            format.setMaximumFractionDigits(100);
            format.setGroupingUsed(false);

            return format.format(buffer[0]);
        }
        else
            return number;
    }

    /**
     * Formatting value to specific data type
     *
     */
    public static String formatValue(String value, String dataType, boolean base1904, Locale locale) {
        double[] result = new double[]{ 0.0 };

        // The "double" branch formats the same way as formatNumber.
        if (StringUtil.equalsIgnoreCase(dataType, "double")) { // double
            if (tryParseDouble(value, result)) {
                // turn -0.0 into 0.0
                if (result[0] == 0.0)
                    result[0] = 0.0;
                // format.
                NumberFormat format = NumberFormat.getInstance(locale);
                format.setMinimumFractionDigits(0);
                format.setMaximumFractionDigits(100);
                format.setGroupingUsed(false);

                return format.format(result[0]);
            } else {
                return value;
            }
        } else if (StringUtil.equalsIgnoreCase(dataType, "bool")) { // bool
            // Only the exact string "0" is FALSE; any other text, including empty, is TRUE.
            if (value.equals("0"))
                return "FALSE";
            else
                return "TRUE";
        } else if (StringUtil.equalsIgnoreCase(dataType, "datetime")) {
            // Try to parse the datetime double out of the string
            if (tryParseDouble(value, result)) {
                // The value is treated as a serial date, so "1" becomes the date for serial 1 and
                // not the number.
                Date date = toDate(result[0], base1904);
                return dateFormat.format(date);
            } else {
                return value;
            }
        } else { // other types
            return decodeEscapes(value);
        }
    }

    /**
     * Fills the unset bounds of the first range from the second.
     */
    public static CellRange mergeRanges (CellRange r1, CellRange r2) {
        // An empty r1 is replaced by r2 itself. Otherwise r1 is changed in place, with each
        // negative (unset) bound taken from r2.
        if (r1.isEmpty ()) {
            r1 = r2;
        } else {
            if (r1.firstRow < 0)
                r1.firstRow = r2.firstRow;
            if (r1.lastColumn < 0)
                r1.lastColumn = r2.lastColumn;
            if (r1.firstColumn < 0)
                r1.firstColumn = r2.firstColumn;
            if (r1.lastRow < 0)
                r1.lastRow = r2.lastRow;
        }
        return r1;
    }

    /**
     * Converts a value to a string representation; null stays null.
     *
     */
    public static String toStringValue (Object value) {
        if (value == null)
            return null;
        if(value instanceof Double){
            // A whole Double prints without a decimal part (3.0 gives "3"); others use
            // Double.toString (2.5 gives "2.5"). NaN and infinities go through "%s".
            if(((Double) value).doubleValue()%1!=0)
                return String.format( "%s", value ); 
            else{
                return String.format( "%.0f", value );
            }
        }
        // Any value that is not a Double is trimmed.
        return value.toString().trim();
    }



    /**
     * Check for optional XML style escape sequences in a cell string value, and
     * decode them.
     *
     */
    private static String decodeEscapes(String value) {
        if (value == null)
            return value;

        // Parse the string and look for _xHHHH_ escape sequences
        boolean possibleEscape = false;
        int potentialEscape = -1;
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);

            // While an escape may be open, ordinary characters are held back rather than appended.
            // The closing underscore flushes them, either decoded or as plain text.
            switch (c) {
            case '_':
                // Possible escape -- underscore
                if (possibleEscape) {
                    boolean done = false;
                    // potentialEscape indexes the character after the opening underscore, so a
                    // match needs 'x' plus exactly four characters: "_x0041_" gives 'A'.
                    if ((i - potentialEscape) == 5 && (value.charAt(potentialEscape) == 'x')) {
                        if ((i - (potentialEscape + 1)) == 4) {
                            // The hex value between the 'x' and the underscore is exactly
                            // 4 chars
                            try {
                                // Convert the hex value to a character,
                                // and append it
                                int utf8Char = Integer.parseInt(value
                                        .substring(potentialEscape + 1, i), 16);
                                sb.append((char) utf8Char);
                                possibleEscape = false;
                                done = true;
                            } catch (Exception e) {
                                // Error converting hex to int.
                                // May not actually be a hex value. Just
                                // append the original value.
                            }
                        }
                    }

                    // This was not a hex escape value; append the text that we
                    // processed.
                    if (!done) {
                        // The closing underscore is used up here and does not open a new escape,
                        // so "a_b_c" comes back unchanged.
                        possibleEscape = false;
                        sb.append("_");
                        sb.append(value.substring(potentialEscape, i));
                        sb.append("_");
                    }
                } else {
                    possibleEscape = true;
                    potentialEscape = i + 1;
                }
                break;

            default:
                // General character -- if we are not currently processing a
                // potential escape, just add the character to the StringBuffer
                if (!possibleEscape) {
                    sb.append(c);
                }
                break;
            }
        }

        // We ran out of string, and we were still processing; just add the
        // underscore and the remaining chars.
        if (possibleEscape) {
            // An unterminated escape keeps its text: "ab_cd" stays "ab_cd".
            sb.append("_");
            sb.append(value.substring(potentialEscape, value.length()));
        }

        return sb.toString();
    }

    /**
     * Throws when the property is null or empty.
     */
    public static void requireValue (String key, Connection2 attribs)  throws ProviderException
    {
        if (StringUtil.isEmpty(attribs.getProperty(key)))
            throw new ProviderException ("CoreException", "A value must be specified for [" +key + "]");
    }

    public static void requireValueOf(String key, AttributeReader reader) throws ProviderException {
    	if (StringUtil.isEmpty(reader.get(key))) {
    		throw new ProviderException("CoreException", "A value must be specified for [" + key + "]");
        }
    }
    
    /**
     * Gathers a list given in the indexed form of the inputs (name#1, name#2, ...)
     * into the values of name, in the order of the indexes.
     */
    public static void expandList(String name, AttributeReader reader) {
        java.util.TreeMap<Integer, String> items = new java.util.TreeMap<Integer, String>();
        // Matching ignores case. Keys whose suffix is not a number of 0 or more are left as they
        // are.
        String prefix = name.toLowerCase() + "#";
        for (String key : reader.keys()) {
            if (key.toLowerCase().startsWith(prefix)) {
                int index = StringUtil.toInt(key.substring(prefix.length()), -1);
                if (index >= 0) {
                    // The TreeMap orders entries by numeric index, so name#10 follows name#2. When
                    // two keys share an index, the later one wins.
                    items.put(index, reader.get(key));
                    reader.remove(key);
                }
            }
        }
        for (String value : items.values()) {
            // Values are added after any existing values of name.
            reader.add(name, value);
        }
    }

    /**
     * Throws only when getInt returns 0, so any non-zero value passes, negatives included.
     */
    public static void requireNonZero(String key, AttributeReader reader) throws ProviderException {
    	if (reader.getInt(key) == 0) {
    		throw new ProviderException("CoreException", "A value must be specified for [" + key + "]");
        }
    }
    
}
