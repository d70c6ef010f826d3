package RenvaLin;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Text forms of values: of any value for the SQL string functions, and the number format code of a
 * data type name for the cells of a sheet.
 */
final class ValueConverter {
    private ValueConverter() {
    }

    /**
     * The text of a value: dates as yyyy-MM-dd, times as HH:mm:ss, timestamps as
     * yyyy-MM-dd HH:mm:ss, whole numbers without ".0", booleans as true/false. A non-empty format
     * is a SimpleDateFormat pattern for dates.
     */
    public static String toText(Object value, String format) {
        if (value == null) return "";
        if (value instanceof Date) {
            String pattern = format;
            if (StringUtil.isEmpty(pattern)) {
                if (value instanceof java.sql.Date) pattern = "yyyy-MM-dd";
                else if (value instanceof java.sql.Time) pattern = "HH:mm:ss";
                else pattern = "yyyy-MM-dd HH:mm:ss";
            }
            return new SimpleDateFormat(pattern).format((Date) value);
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) return String.valueOf((long) d);
            return value.toString();
        }
        if (value instanceof byte[]) return StringUtil.bytesToString((byte[]) value, 0, ((byte[]) value).length);
        return value.toString();
    }

    /**
     * The number format code for a data type name ("datetime", "date", "time", "double", "int",
     * "bool", "string"); any other text is taken as a format code already.
     */
    public static String toNumberFormat(String format) {
        if (StringUtil.isEmpty(format)) return "General";
        String t = format.trim().toLowerCase();
        if (t.equals("datetime") || t.equals("timestamp")) return "m/d/yyyy h:mm";
        if (t.equals("date")) return "m/d/yyyy";
        if (t.equals("time")) return "h:mm:ss";
        if (t.equals("int") || t.equals("integer") || t.equals("long")) return "0";
        if (t.equals("double") || t.equals("decimal") || t.equals("bool") || t.equals("boolean")) return "General";
        if (t.equals("string") || t.equals("text")) return "@";
        return format;
    }
}
