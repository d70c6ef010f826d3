/*
 * Static helpers for formula code: character and text tests, coercion of cell values to double,
 * int, Date, boolean and display text, Excel-style number formatting, wildcard-to-regex
 * conversion, operator and error-text prefix lookup, and mapping between column letters and
 * zero-based indexes. The coercion methods report success through their boolean result and write
 * the value into element 0 of a caller-supplied array, so callers pass an array of at least one
 * element and read it only after true. The short overloads of convertToDouble and convertToBoolean
 * forward to the full forms with every flag on. convertToBoolean reuses convertToDouble, and
 * numeric input to convertToDate goes through toDate.
 */
package RenvaLin;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * 表格相关处理方法。
 */
public class SpreadsheetUtils {
    /** 单元格引用的格式，如 A1。 */
    private static final Pattern CELL_REF_PATTERN =
            Pattern.compile("^[a-zA-Z]{1,3}[0-9]+$");

    /**
     * 判断给定的字符是否是空白字符。
     *
     * @param c 要判断的字符。
     * @return <code>true</code> 是空白字符。 <code>false</code> 否则。
     */
    public static boolean isSpace(char c) {
        // Character.isSpaceChar matches only Unicode space separators, so tab, carriage return and
        // line feed are not spaces here; isSpaceChar below behaves the same.
        return Character.isSpaceChar(c);
    }

    /**
     * 判断给定的字符是否是数字。
     *
     * @param c 要判断的字符。
     * @return <code>true</code> 是。 <code>false</code> 否则。
     */
    public static boolean isDigit(char c) {
        // Any Unicode decimal digit counts, not only ASCII 0-9, which also widens isNumber,
        // isNameChar and isValidName.
        return Character.isDigit(c);
    }

    /**
     * 判断给定的字符是否是字母。
     *
     * @param c 要判断的字符。
     * @return <code>true</code> 是。 <code>false</code> 否则。
     */
    public static boolean isLetter(char c) {
        // Any Unicode letter counts, including CJK ideographs, so names built from them pass
        // isValidName.
        return Character.isLetter(c);
    }

    /**
     * 判断给定的字符是否是空白字符。
     *
     * @param c 要判断的字符。
     * @return <code>true</code> 是。 <code>false</code> 否则。
     */
    public static boolean isSpaceChar(char c) {
        return Character.isSpaceChar(c);
    }

    /**
     * 判断给定的字符串是否是数字。
     *
     * @param str 要判断的字符串。
     * @return <code>true</code> 是。 <code>false</code> 否则。
     */
    public static boolean isNumber(String str) {
        // Accepts an optional sign, digits, at most one decimal point, more digits, then an
        // optional upper-case E with an optional sign and digits; surrounding spaces are not
        // skipped, so " 1" is false.
        if ((str == null) || (str.length() == 0)) {
            return false;
        }

        int pos = 0;
        if ((pos < str.length())
                && ((str.charAt(pos) == '+') || (str.charAt(pos) == '-'))) {
            pos++;
        }
        // A sign with nothing after it, such as "-", is rejected here.
        if (pos == str.length()) {
            return false;
        }
        while ((pos < str.length()) && isDigit(str.charAt(pos))) {
            pos++;
        }
        if ((pos < str.length()) && (str.charAt(pos) == '.')) {
            pos++;
        }
        while ((pos < str.length()) && isDigit(str.charAt(pos))) {
            pos++;
        }
        // Only an upper-case E marks the exponent, so "1e5" stops at the e and fails the final
        // length check. The pos > 0 tests keep "E5" from being read: pos is still 0, both guards
        // fail and the result is false.
        if ((pos > 0) && (pos < str.length()) && (str.charAt(pos) == 'E')) {
            pos++;
            if ((pos < str.length()) && ((str.charAt(pos) == '+')
                    || (str.charAt(pos) == '-'))) {
                pos++;
            }
        }
        while ((pos > 0) && (pos < str.length()) && isDigit(str.charAt(pos))) {
            pos++;
        }
        // True only when every character was consumed; "-1.5E+3" walks sign, 1, point, 5, E, plus
        // and 3 and ends at pos 7, its length.
        return pos == str.length();
    }

    /**
     * 给定的对象的值是否是数字。
     *
     * @param obj 要判断的对象。
     * @return <code>true</code> 是。 <code>false</code> 否则。
     */
    public static boolean isNumericValue(Object obj) {
        // Date counts as numeric here, while Character and Boolean do not, although
        // convertToDouble accepts both.
        return (obj instanceof Double) || (obj instanceof Float)
                || (obj instanceof Short) || (obj instanceof Integer)
                || (obj instanceof Byte) || (obj instanceof Long)
                || (obj instanceof Date);
    }

    /**
     * 判断给定的字符串是否是包含在""中的文本。
     *
     * @param str 要判断的字符串。
     * @return <code>true</code> 是。 <code>false</code> 否则。
     */
    public static boolean isQuotedString(String str) {
        if ((str == null) || (str.length() == 0)) {
            return false;
        }

        // A lone quote mark fails the length test; "" passes as empty quoted text because the loop
        // below never runs.
        if ((str.length() < 2) || !str.startsWith("\"")
                || !str.endsWith("\"")) {
            return false;
        }

        for (int i = 1; i < (str.length() - 1); i++) {
            if (str.charAt(i) == '"') {
                // An inner quote must be doubled with both marks before the closing one: in """
                // the quote at index 1 could only pair with the closing mark, so i + 2 >= length
                // rejects it, while """" passes with its middle pair read as one escaped quote.
                if (((i + 2) >= str.length()) || (str.charAt(i + 1) != '"')) {
                    return false;
                }
                // 跳过转义用的第二个引号
                i++;
            }
        }
        return true;
    }

    /**
     * 去掉sheet名外围的单引号，并将其中的''还原为'。
     *
     * @param str 要分析的字符串。
     * @return 处理之后的结果。
     * @throws FormulaParseException 处理时发生错误。
     */
    public static String unquoteSheetName(String str)
            throws FormulaParseException {
        // A null name is handed back unchanged, and a name without quotes is copied as is, so
        // Sheet1 stays Sheet1.
        if (str == null) {
            return str;
        }

        StringBuffer sb = new StringBuffer();

        char[] strChars = str.toCharArray();

        // quotation is true between an opening quote and its closing one; quotationEnd is true
        // when the previous character was a single quote still waiting for its partner.
        boolean quotation = false;
        boolean quotationEnd = false;
        for (int i = 0; i < strChars.length; i++) {
            char c = strChars[i];

            if (c == '\'') {
                if (i == 0) {
                    // 以'开头则是一个带引号括起来的sheet名。
                    quotation = true;
                } else {
                    // A quote in the last position closes the name, so an unquoted name ending in
                    // a quote, such as abc', throws.
                    if (i == (strChars.length - 1)) {
                        // 以'结束
                        if (!quotation) {
                            // 但未以'开始，则是一个错误的sheet名。
                            throw new FormulaParseException(508,
                                    "Invalid Name \"{0}\". The sheet name does not start with \"'\".");
                        }
                        quotation = false;
                    } else {
                        // A quote in the middle of a name that did not open with one, such as
                        // ab'c, throws.
                        if (!quotation) {
                            // 未以'开始，则是一个错误的sheet名。
                            throw new FormulaParseException(508,
                                    "Invalid Name \"{0}\". The sheet name should quota with \"'\".");
                        }

                        // Trace 'My''Sheet': the first inner quote sets quotationEnd, the second
                        // appends one quote and clears it, and the last quote closes the name,
                        // giving My'Sheet.
                        if (quotationEnd) {
                            // 上一个是'，本次为连续的两个'
                            // 还原为'。
                            sb.append(c);
                            quotationEnd = false;
                        } else {
                            // 上一个是正常字符
                            // 本次为'则有可能是转义的开始
                            quotationEnd = true;
                        }
                    }
                }
            } else {
                // 非'视为普通字符
                // 上一个是'，则是一个错误的sheet名。
                if (quotationEnd) {
                    // A single inner quote followed by an ordinary character, as in 'a'b', throws.
                    throw new FormulaParseException(508,
                            "Invalid Name \"{0}\". The sheet name should use \"''\" instead of \"'\".");
                }
                sb.append(c);
            }
        }

        // An opening quote with no closing one, as in 'abc, throws.
        if (quotation) {
            // 以'开始，但未结束。
            throw new FormulaParseException(508,
                    "Invalid Name \"{0}\". The sheet name does not end with \"'\".");
        }

        return sb.toString();
    }

    /**
     * 将给定的对象 obj 转换为数字。<br>
     *
     * @param obj 给定的对象。
     * @param result 转换结果。
     * @param is1904 是否使用1904年的时间格式。
     * @return <code>true</code> 成功。
     *         <code>false</code> 失败。
     */
    public static boolean convertToDouble(Object obj, double[] result,
            boolean is1904) {
        // Every permission flag is on: null becomes 0, booleans become 1 or 0, and text may be
        // read as a number or a date.
        return convertToDouble(obj, result, is1904, true, true, true, true,
                true);
    }

    /**
     * 将给定的对象 obj 转换为数字。<br>
     *
     * @param obj 给定的对象。
     * @param result 转换结果。
     * @param is1904 是否使用1904年的时间格式。
     * @param allowNull 是否允许 obj 为 null。
     * @param allowString 是否允许 obj 为 String。
     * @param allowParsedNumber 当 obj 为 String 且不能直接转换为数字时，
     *          是否再按另一种方式解析。
     * @param allowDate 是否允许 obj 为 Date。
     * @param allowBoolean 是否允许 obj 为 Boolean。
     * @return <code>true</code> 成功。
     *         <code>false</code> 失败。
     */
    public static boolean convertToDouble(Object obj,
            double[] result,
            boolean is1904,
            boolean allowNull,
            boolean allowString,
            boolean allowParsedNumber,
            boolean allowDate,
            boolean allowBoolean) {

        // null 转 0
        if ((obj == null) && allowNull) {
            // With allowNull false, a null matches none of the tests below and the method returns
            // false.
            result[0] = 0.0;
            return true;
        }

        // 数字
        if (obj instanceof Double) {
            // Boxed numbers are accepted whatever the flags are; a Long beyond 2^53 loses
            // precision in the double.
            result[0] = ((Double) obj).doubleValue();
            return true;
        } else if (obj instanceof Float) {
            result[0] = ((Float) obj).doubleValue();
            return true;
        } else if (obj instanceof Short) {
            result[0] = ((Short) obj).doubleValue();
            return true;
        } else if (obj instanceof Integer) {
            result[0] = ((Integer) obj).doubleValue();
            return true;
        } else if (obj instanceof Byte) {
            result[0] = ((Byte) obj).doubleValue();
            return true;
        } else if (obj instanceof Character) {
            // A Character yields its char code, so 'A' gives 65.0.
            result[0] = ((Character) obj).charValue();
            return true;
        } else if (obj instanceof Long) {
            result[0] = ((Long) obj).doubleValue();
            return true;
        }

        // true = 1
        // false = 0
        if ((obj instanceof Boolean) && allowBoolean) {
            if (((Boolean) obj).booleanValue()) {
                result[0] = 1.0;
            } else {
                result[0] = 0.0;
            }
            return true;
        }

        // The Date branch runs for any non-String, and also for a String when allowString is
        // false, in which case it fails and the method returns false.
        if (!(obj instanceof String) || !allowString) {
            // 时间
            if ((obj instanceof Date) && allowDate) {
                result[0] = DateUtil.toExcelSerial((Date) obj, is1904);
                // toExcelSerial reports failure as -1, which becomes a false result with -1 left
                // in result[0].
                return (result[0] != -1);
            }
        } else {
            String str = (String) obj;

            // 转数字
            if (allowString && ExcelUtils.tryParseDouble(str, result)) {
                return true;
            }

            // When the text is not a plain number, allowParsedNumber decides whether
            // ExcelUtils.tryParseDate gets a second try, writing into the same result array.
            if (allowParsedNumber
                    && ExcelUtils.tryParseDate((String) obj, result, is1904)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 转换给定的对象(obj)为整数。<br>
     *
     * @param obj 要转换的对象。
     * @param result 转换结果。
     * @param is1904 指定是否使用1904年的系统时间格式。
     * @return <code>true</code> 转换成功。
     *         <code>false</code> 转换失败。
     */
    public static boolean convertToInt(Object obj, int[] result,
            boolean is1904) {
        // Unlike convertToDouble there are no flags: null always becomes 0 and booleans become 1
        // or 0.
        if (obj == null) {
            result[0] = 0;
            return true;
        }

        if (obj instanceof Double) {
            // Double.intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2; NaN gives
            // 0, and values out of int range clamp to Integer.MIN_VALUE or MAX_VALUE.
            result[0] = ((Double) obj).intValue();
            return true;
        } else if (obj instanceof Float) {
            result[0] = ((Float) obj).intValue();
            return true;
        } else if (obj instanceof Short) {
            result[0] = ((Short) obj).intValue();
            return true;
        } else if (obj instanceof Integer) {
            result[0] = ((Integer) obj).intValue();
            return true;
        } else if (obj instanceof Byte) {
            result[0] = ((Byte) obj).intValue();
            return true;
        } else if (obj instanceof Character) {
            result[0] = ((Character) obj).charValue();
            return true;
        } else if (obj instanceof Long) {
            // Long.intValue keeps only the low 32 bits, so 4294967297L becomes 1.
            result[0] = ((Long) obj).intValue();
            return true;
        }

        if (obj instanceof Boolean) {
            result[0] = (((Boolean) obj).booleanValue()) ? 1 : 0;
            return true;
        } else if (obj instanceof String) {
            try {
                // Integer.parseInt takes only an optionally signed whole number: "+3" works, but
                // "2.5" and " 3" return false.
                result[0] = Integer.parseInt((String) obj);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        } else if (obj instanceof Date) {
            double doubleResult = DateUtil.toExcelSerial((Date) obj, is1904);

            if (doubleResult != -1) {
                // The cast drops the fractional time-of-day part of the serial, so 45000.75
                // becomes 45000.
                result[0] = (int) doubleResult;
                return true;
            }
        }

        return false;
    }

    /**
     * 将给定的对象转换为时间。
     *
     * @param obj 要转换的对象。
     * @param resultDate 返回转换后的对象。
     * @param is1904 转换后的结果是否采用1904年为起点的系统。
     * @param nullAsZero 是否将 null 作为 0 处理。
     * @return <code>true</code> 成功。
     *         <code>false</code> 失败。
     */
    public static boolean convertToDate(Object obj, Date[] resultDate,
            boolean is1904, boolean nullAsZero) {
        if (obj == null) {
            // With nullAsZero, a null is treated as serial 0 and converted through toDate like any
            // number; Days360Function passes true.
            if (nullAsZero) {
                obj = 0.0;
            } else {
                return false;
            }
        }

        if (obj instanceof Double) {
            return toDate(((Double) obj).doubleValue(), resultDate, is1904);
        } else if (obj instanceof Float) {
            return toDate(((Float) obj).doubleValue(), resultDate, is1904);
        } else if (obj instanceof Short) {
            return toDate(((Short) obj).doubleValue(), resultDate, is1904);
        } else if (obj instanceof Integer) {
            return toDate(((Integer) obj).doubleValue(), resultDate, is1904);
        } else if (obj instanceof Byte) {
            return toDate(((Byte) obj).doubleValue(), resultDate, is1904);
        } else if (obj instanceof Character) {
            // A Character is read as the serial equal to its char code.
            return toDate(((Character) obj).charValue(), resultDate, is1904);
        } else if (obj instanceof Long) {
            return toDate(((Long) obj).doubleValue(), resultDate, is1904);
        }

        if (obj instanceof Boolean) {
            // true becomes serial 1 and false serial 0.
            return toDate(((Boolean) obj).booleanValue() ? 1.0 : 0.0,
                    resultDate, is1904);
        } else if (obj instanceof String) {
            try {
                // A null from ExcelUtils.parseDate and any exception it throws both end as false.
                resultDate[0] = ExcelUtils.parseDate((String) obj);
                if (resultDate[0] == null) {
                    return false;
                }

                return true;
            } catch (Exception e) {
                return false;
            }
        } else if (obj instanceof Date) {
            // The caller's Date object itself is stored, not a copy, so changes through either
            // reference are seen by both.
            resultDate[0] = (Date) obj;
            return true;
        }

        return false;
    }

    /**
     * 将给定的对象转换为布尔值。
     *
     * @param obj 要转换的对象。
     * @param result 用于存储转换后的布尔值。
     * @param is1904 转换时时间是否采用1904年的格式起点。
     * @return <code>true</code> 成功
     *         <code>false</code> 失败
     */
    public static boolean convertToBoolean(Object obj, boolean[] result,
            boolean is1904) {
        // Every flag is on, so a null fails, while numbers and dates are tested against zero.
        return convertToBoolean(obj, result, is1904, true, true, true, true);
    }

    /**
     * 将给定的对象转换为布尔值。
     *
     * @param obj 要转换的值。
     * @param result 用于存储转换后的布尔值。
     * @param is1904 转换时时间是否采用1904年的格式起点。
     * @param nullAsZero 为 true 时，obj 为 null 则直接返回失败。
     * @param allowNumber 是否允许obj为Number。
     * @param allowDate 是否允许obj为Date。
     * @param allowString 是否允许obj为字符串。
     * @return <code>true</code> 成功
     *         <code>false</code> 失败
     */
    public static boolean convertToBoolean(Object obj,
            boolean[] result,
            boolean is1904,
            boolean nullAsZero,
            boolean allowNumber,
            boolean allowDate,
            boolean allowString) {

        // null检查
        if ((obj == null) && nullAsZero) {
            // nullAsZero true makes null fail here. With it false, a null carries on, and when
            // allowNumber is set, convertToDouble turns it into 0.0, giving result false and
            // returning true.
            return false;
        }

        if (obj instanceof Boolean) {
            result[0] = ((Boolean) obj).booleanValue();
            return true;
        }

        // 转换数字为布尔值
        if (allowNumber) {
            double[] doubleValue = { 0 };
            // convertToDouble runs with null and booleans allowed and date-text parsing on, while
            // allowString and allowDate pass through. On success, obj is replaced by a Double so
            // the next test handles it: Integer 5 becomes 5.0 and gives true, and Integer 0 gives
            // false.
            if (convertToDouble(obj, doubleValue, is1904, true, allowString,
                    true, allowDate, true)) {
                obj = Double.valueOf(doubleValue[0]);
            }
            if (obj instanceof Double) {
                result[0] = (((Double) obj).doubleValue() != 0.0) ? true : false;
                return true;
            } else if (obj instanceof Float) {
                result[0] = (((Float) obj).doubleValue() != 0.0) ? true : false;
                return true;
            } else if (obj instanceof Short) {
                result[0] = (((Short) obj).doubleValue() != 0.0) ? true : false;
                return true;
            } else if (obj instanceof Integer) {
                result[0] = (((Integer) obj).doubleValue() != 0.0) ? true
                        : false;
                return true;
            } else if (obj instanceof Byte) {
                result[0] = (((Byte) obj).doubleValue() != 0.0) ? true
                        : false;
                return true;
            } else if (obj instanceof Character) {
                result[0] = (((Character) obj).charValue() != 0.0) ? true
                        : false;
                return true;
            } else if (obj instanceof Long) {
                result[0] = (((Long) obj).doubleValue() != 0.0) ? true : false;
                return true;
            }
        }

        // 转换字符串为布尔值
        if ((obj instanceof String) && allowString) {
            String strValue = (String) obj;

            // Matching is on the whole word in any case: True or tRuE give true, while t, yes or
            // an empty string fall through to false.
            if (strValue.length() > 0) {
                switch (strValue.charAt(0)) {
                case 't':
                case 'T':
                    if (strValue.toLowerCase().equals("true")) {
                        result[0] = true;
                        return true;
                    }
                    break;
                case 'f':
                case 'F':
                    if (strValue.toLowerCase().equals("false")) {
                        result[0] = false;
                        return true;
                    }
                    break;
                default:
                    break;
                }
            }
        } else if ((obj instanceof Date) && allowDate) {
            // This branch is reached when the numeric step did not convert the Date, for example
            // with allowNumber false; serial 0 gives false and any other valid serial gives true.
            double doubleValue = DateUtil.toExcelSerial((Date) obj, is1904);
            if (doubleValue != -1) {
                result[0] = (doubleValue != 0) ? true : false;
                return true;
            }
        }

        return false;
    }

    /**
     * 将给定的序列值转换为日期。
     *
     * @param serialDate 要转换的序列值。
     * @param resultDate 用于存储转换后的日期。
     * @param is1904 转换后的日期是否采用1904年的时间起点格式。
     * @return <code>true</code> 成功
     *         <code>false</code> 失败
     */
    private static boolean toDate(double serialDate, Date[] resultDate,
            boolean is1904) {
        // fromExcelSerial signals an unconvertible serial with null, which becomes false.
        resultDate[0] = DateUtil.fromExcelSerial(serialDate, is1904);
        return (resultDate[0] != null);
    }

    /**
     * 将给定的对象转换为字符串。
     *
     * @param obj 要转换的对象。
     * @return 转换为字符串后的值。
     */
    public static String toText(Object obj) {
        // null becomes the empty string rather than "null".
        if (obj == null) {
            return "";
        }

        if (obj instanceof Boolean) {
            return (((Boolean) obj).booleanValue()) ? "TRUE" : "FALSE";
        }

        if (obj instanceof ErrorValues) {
            return ((ErrorValues) obj).getErrorText();
        }

        // Only Double and Float go through formatNumber; Integer 5 gives "5" via toString, and a
        // Date gives Date.toString output.
        if ((obj instanceof Double) || (obj instanceof Float)) {
            return formatNumber(((Number) obj).doubleValue());
        }

        return obj.toString();
    }

    /**
     * 按 Excel 常规格式把数字写成文本：最多 15 位有效数字，整数不带小数点，
     * 很大或很小的数用科学计数法（如 1E+20）。
     *
     * @param d 要转换的数字。
     * @return 文本。
     */
    public static String formatNumber(double d) {
        // NaN and infinities render as the NUM error text instead of a number.
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return ErrorValues.NUM_ERROR.getErrorText();
        }
        // -0.0 also equals 0, so it prints as 0 rather than -0.
        if (d == 0) {
            return "0";
        }
        // new BigDecimal(d) holds the exact binary value, which is rounded to 15 significant
        // digits and stripped: 0.1 is held as 0.1000000000000000055... and ends up 0.1, while
        // 1.0/3 gives 0.333333333333333.
        java.math.BigDecimal bd = new java.math.BigDecimal(d).round(new java.math.MathContext(15)).stripTrailingZeros();
        double abs = Math.abs(d);
        if ((abs >= 1E15) || (abs < 1E-9)) {
            // precision - scale - 1 is the power of ten of the leading digit. For 1E20 the
            // stripped value has unscaled value 1, scale -20 and precision 1, so exp is 20, the
            // mantissa is 1 and the text is 1E+20. For 1.5E-10, precision 2 and scale 11 give exp
            // -10 and 1.5E-10.
            String mantissa = bd.movePointLeft(bd.precision() - bd.scale() - 1).toPlainString();
            int exp = bd.precision() - bd.scale() - 1;
            // Single-digit exponents are padded with a zero, so an exponent of 9 would print as
            // E+09.
            return mantissa + "E" + (exp < 0 ? "-" : "+") + (Math.abs(exp) < 10 ? "0" : "") + Math.abs(exp);
        }
        // toPlainString keeps BigDecimal's exponent form out of in-range values: 1E14 strips to
        // 1E+14 but prints as 100000000000000.
        return bd.toPlainString();
    }

    /**
     * 把 Excel 的通配符模式（* 任意多个字符，? 一个字符，~ 转义）转换为正则表达式。
     *
     * @param pattern 通配符模式。
     * @return 正则表达式。
     */
    public static String wildcardToRegex(String pattern) {
        // Each literal character is wrapped by Pattern.quote, so regex symbols such as . or (
        // match only themselves: "a*b?" becomes \Qa\E.*\Qb\E.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            // ~ escapes the next character, so "~*" matches a literal star; a ~ in the last
            // position has nothing to escape and is quoted as a plain ~.
            if ((c == '~') && ((i + 1) < pattern.length())) {
                sb.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
            } else if (c == '*') {
                sb.append(".*");
            } else if (c == '?') {
                sb.append('.');
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // No ^ or $ anchors are added, so the result covers a whole string only when used with
        // Matcher.matches or String.matches.
        return sb.toString();
    }

    /**
     * 判断给定的字符是否可以出现在名字或单元格引用中（字母、数字、下划线、点或$）。
     *
     * @param c 要判断的字符。
     * @return <code>true</code> 是。 <code>false</code> 否则。
     */
    public static boolean isNameChar(char c) {
        // Unlike isValidName, this also accepts $, so the characters of absolute references like
        // $A$1 pass.
        return isLetter(c) || isDigit(c) || (c == '_') || (c == '.') || (c == '$');
    }

    /**
     * 找到现有记号的前缀。
     *
     * @param input 要寻找的内容。
     * @return 寻找到的内容，未找到则返回“”。
     */
    public static String getKnownPrefix(String input) {
        // Symbols are tried in a fixed order and the first that prefixes input wins, so where one
        // symbol begins another, whichever is checked first is returned.
        if (input.startsWith(BinaryOperatorToken.NOT_EQUAL.getSymbol())) {
            return BinaryOperatorToken.NOT_EQUAL.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.LESS_EQUAL.getSymbol())) {
            return BinaryOperatorToken.LESS_EQUAL.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.GREATER_EQUAL.getSymbol())) {
            return BinaryOperatorToken.GREATER_EQUAL.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.MULTIPLY.getSymbol())) {
            return BinaryOperatorToken.MULTIPLY.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.POWER.getSymbol())) {
            return BinaryOperatorToken.POWER.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.SUBTRACT.getSymbol())) {
            return BinaryOperatorToken.SUBTRACT.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.DIVIDE.getSymbol())) {
            return BinaryOperatorToken.DIVIDE.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.ADD.getSymbol())) {
            return BinaryOperatorToken.ADD.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.CONCAT.getSymbol())) {
            return BinaryOperatorToken.CONCAT.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.EQUAL.getSymbol())) {
            return BinaryOperatorToken.EQUAL.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.GREATER.getSymbol())) {
            return BinaryOperatorToken.GREATER.getSymbol();
        }
        if (input.startsWith(BinaryOperatorToken.LESS.getSymbol())) {
            return BinaryOperatorToken.LESS.getSymbol();
        }
        if (input.startsWith(UnaryOperatorToken.PERCENT.getSymbol())) {
            return UnaryOperatorToken.PERCENT.getSymbol();
        }

        return "";
    }

    /**
     * 寻找给定的输入，返回一个常量。
     *
     * @param input 要寻找的内容。
     * @param configID 要匹配的配置号。
     * @return 寻找到的常量，未找到则返回 null。
     */
    public static Token findConstant(String input,
            int configID) {
        // Unlike getKnownPrefix, input must equal the symbol exactly. configID 1 selects the unary
        // sign tokens, 2 the percent token and 3 the binary operators; any other ID gives null.
        if (configID == 1) {
            if (input.equals(UnaryOperatorToken.UNARY_PLUS.getSymbol())) {
                return UnaryOperatorToken.UNARY_PLUS;
            } else if (input.equals(UnaryOperatorToken.UNARY_MINUS.getSymbol())) {
                return UnaryOperatorToken.UNARY_MINUS;
            }
        }
        if (configID == 2) {
            if (input.equals(UnaryOperatorToken.PERCENT.getSymbol())) {
                return UnaryOperatorToken.PERCENT;
            }
        }

        if (configID == 3) {
            if (input.equals(BinaryOperatorToken.RANGE.getSymbol())) {
                return BinaryOperatorToken.RANGE;
            } else if (input.equals(BinaryOperatorToken.INTERSECTION.getSymbol())) {
                return BinaryOperatorToken.INTERSECTION;
            } else if (input.equals(BinaryOperatorToken.UNION.getSymbol())) {
                return BinaryOperatorToken.UNION;
            } else if (input.equals(BinaryOperatorToken.MULTIPLY.getSymbol())) {
                return BinaryOperatorToken.MULTIPLY;
            } else if (input.equals(BinaryOperatorToken.DIVIDE.getSymbol())) {
                return BinaryOperatorToken.DIVIDE;
            } else if (input.equals(BinaryOperatorToken.ADD.getSymbol())) {
                return BinaryOperatorToken.ADD;
            } else if (input.equals(BinaryOperatorToken.POWER.getSymbol())) {
                return BinaryOperatorToken.POWER;
            } else if (input.equals(BinaryOperatorToken.SUBTRACT.getSymbol())) {
                return BinaryOperatorToken.SUBTRACT;
            } else if (input.equals(BinaryOperatorToken.CONCAT.getSymbol())) {
                return BinaryOperatorToken.CONCAT;
            } else if (input.equals(BinaryOperatorToken.EQUAL.getSymbol())) {
                return BinaryOperatorToken.EQUAL;
            } else if (input.equals(BinaryOperatorToken.NOT_EQUAL.getSymbol())) {
                return BinaryOperatorToken.NOT_EQUAL;
            } else if (input.equals(BinaryOperatorToken.LESS.getSymbol())) {
                return BinaryOperatorToken.LESS;
            } else if (input.equals(BinaryOperatorToken.LESS_EQUAL.getSymbol())) {
                return BinaryOperatorToken.LESS_EQUAL;
            } else if (input.equals(BinaryOperatorToken.GREATER.getSymbol())) {
                return BinaryOperatorToken.GREATER;
            } else if (input.equals(BinaryOperatorToken.GREATER_EQUAL.getSymbol())) {
                return BinaryOperatorToken.GREATER_EQUAL;
            }
        }

        return null;
    }

    /**
     * 执行错误处理。<br>
     * 它是根据类型决定是抛出错误还是直接返回错误值
     *
     * @param throwException 指定是抛出错误还是返回错误值。
     * @param errorCode 错误码（未使用）。
     * @param errorMsgKey 要指定的相关错误信息。
     * @param formula 错误的公式。
     * @param listener 监听器，可为 null。
     * @return FormulaValue的错误值。
     * @throws FormulaParseException 系统处理时发生错误。
     */
    public static FormulaValue parseError(boolean throwException,
            int errorCode, String errorMsgKey, String formula,
            Logger listener)
            throws FormulaParseException {
        // errorCode is never read; the message always embeds the formula text and the given key.
        String errorMsg = "Failed to parse the formula [" + formula + "]. "
                + errorMsgKey;

        if (listener != null) {
            listener.log("Parsing Exception: " + errorMsg
                    + "\r\n");
        }

        if (throwException) {
            // The thrown exception always carries code 508, whatever errorCode was passed.
            throw new FormulaParseException(508, errorMsg);
        } else {
            // Without throwing, callers get the shared FormulaValue.DEFAULT_VALUE instance.
            return FormulaValue.DEFAULT_VALUE;
        }
    }

    /**
     * 给定的字符串是否可以被用作有效的名字或范围
     * 合法的范围或名字必须以字母或下划线开始，其后只能是字母、数字、下划线或点
     *
     * @param s - 需要测试的新的范围或名字
     * @return - 如果是合法有效的名字或范围名则返回true
     */
    public static boolean isValidName(String s) {
        if (s.length() <= 0) {
            return false;
        }

        // The first character must be a letter or underscore, and the rest letters, digits,
        // underscores or dots: "_a.1" passes, while "1a" and "A$1" fail.
        if (!SpreadsheetUtils.isLetter(s.charAt(0)) && (s.charAt(0) != '_')) {
            return false;
        }

        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!SpreadsheetUtils.isLetter(c) && !SpreadsheetUtils.isDigit(c)
                    && (c != '_') && (c != '.')) {
                return false;
            }
        }

        return true;
    }

    /**
     * 将Excel的列索引字母转换为从0开始的列索引。<br>
     * 比如将“AD”，转换为29。<br>
     * 
     * @param letters excel表达的列索引。
     * @return 给定索引字母按规则转换后的列索引。
     */
    public static int columnLettersToIndex(String letters) {
        int index = 0;

        for (int k = 0; k < letters.length(); k++) {
            // Bijective base 26 with A as 1: "AD" gives 1, then 1*26 + 4 = 30, and the final
            // decrement makes it 29. Offsets are taken from 'A', so the letters must be upper
            // case; an empty string gives -1.
            index = index * ('Z' - 'A' + 1) + letters.charAt(k)
                    - 'A' + 1;
        }
        index--;

        return index;
    }

    /**
     * 将从0开始的数字索引按照Excel的列索引规则转换为字母。<br>
     * 比如：将29转换为“AD”<br>
     * 
     * @param index 索引号。
     * @return 将给定的数字转换为列索引。
     */
    public static String indexToColumnLetters(int index) {
        StringBuffer result = new StringBuffer();

        index += 1;
        while (index > 0) {
            int mod = index % (('Z' - 'A') + 1);
            // A remainder of 0 stands for Z: index 25 becomes 26, the remainder 0 maps to 26 and
            // yields Z with index 0 left. For 29 the loop sees 30, emits D (remainder 4), then 1
            // and A, giving AD; any negative index gives an empty string.
            mod = (mod == 0) ? (('Z' - 'A') + 1) : mod;

            index = (index - mod) / (('Z' - 'A') + 1);

            result.insert(0, ((char) ('A' + mod - 1)) + "");
        }

        return result.toString();
    }

    /**
     * 根据给定的文本找到一个错误前缀。
     *
     * @param input 要寻找的内容。
     * @return 寻找到的前缀，未找到则返回“”。
     */
    public static String findErrorPrefix(String input) {
        // Error texts are tried in a fixed order, and the first one that prefixes input is
        // returned.
        if (input.startsWith(ErrorValues.DIV_ZERO_ERROR.getErrorText())) {
            return ErrorValues.DIV_ZERO_ERROR.getErrorText();
        }
        if (input.startsWith(ErrorValues.NA_ERROR.getErrorText())) {
            return ErrorValues.NA_ERROR.getErrorText();
        }
        if (input.startsWith(ErrorValues.NAME_ERROR.getErrorText())) {
            return ErrorValues.NAME_ERROR.getErrorText();
        }
        if (input.startsWith(ErrorValues.NULL_ERROR.getErrorText())) {
            return ErrorValues.NULL_ERROR.getErrorText();
        }
        if (input.startsWith(ErrorValues.NUM_ERROR.getErrorText())) {
            return ErrorValues.NUM_ERROR.getErrorText();
        }
        if (input.startsWith(ErrorValues.REF_ERROR.getErrorText())) {
            return ErrorValues.REF_ERROR.getErrorText();
        }
        if (input.startsWith(ErrorValues.VALUE_ERROR.getErrorText())) {
            return ErrorValues.VALUE_ERROR.getErrorText();
        }

        return "";
    }

    /**
     * 根据给定的值返回一个数字或 NUM_ERROR。
     *
     * @param value 被检查给定的值是否符合要求。
     * @return 检查给定的值是否合法的。<br>
     *         合法，则返回检查的值。为NaN或无穷大则返回 NUM_ERROR。
     */
    public static Object numberOrError(double value) {
        Double d = new Double(value);

        // NaN and infinite values turn into NUM_ERROR; any other value is returned boxed as a
        // Double.
        if (d.isNaN() || d.isInfinite()) {
            return ErrorValues.NUM_ERROR;
        } else {
            return d;
        }
    }

    /**
     * 判断给定的字符串为 null 或者字符串为空的判断。
     *
     * @param s 要判断的字符串。
     * @return <code>true</code>
     *         给定的字符串为null或长度为0(空字符串)。
     */
    public static boolean isNullOrEmpty(String s) {
        return (s == null) || (s.length() == 0);
    }
}
