package RenvaLin;

import java.util.Hashtable;
import java.util.Locale;

/**
 * The script formatters by their class names, "RSSBUS.FORMATTERS." + NAME in any case, as
 * FunctionLoader.loadFormatter looks them up ("rssbus.formatters." + name) in a ClassRegistry: the
 * formatters of this table, then the script functions (Function classes) that FunctionRegistry3 and
 * BaseFunctionRegistry list under the name (MD5, SHA1, LOWER...). A formatter's name is the one its
 * errors carry (StringUtil.nameOf: the class name without Function/Formatter and number, in lower
 * case); of two classes of one such name, the second is named by what it does (ISDATE, STRIP).
 */
public class FormatterRegistry
{
    static final String PREFIX = "RSSBUS.FORMATTERS.";

    private static Hashtable<String, Class> formatterMap = null;
    private static Object mapLock = new Object();

    /** The formatter class of the class name, or null when the name is no formatter's. */
    public static Class getFormatterClass(String className)
    {
        if (className == null)
        {
            return null;
        }
        String key = className.toUpperCase(Locale.ROOT);
        if (!key.startsWith(PREFIX))
        {
            return null;
        }
        Class c = getMap().get(key);
        if (c == null)
        {
            c = FunctionRegistry3.getFunctionClass(key);
        }
        return c != null && Function.class.isAssignableFrom(c) ? c : null;
    }

    private static Hashtable<String, Class> getMap()
    {
        if (formatterMap == null)
        {
            synchronized (mapLock)
            {
                if (formatterMap == null)
                {
                    Hashtable<String, Class> map = new Hashtable<String, Class>();
                    map.put(PREFIX + "BLOBLINK", BlobLinkFunction.class);
                    map.put(PREFIX + "BOLD", BoldFormatter.class);
                    map.put(PREFIX + "BOOLEAN", BooleanFunction.class);
                    map.put(PREFIX + "CAPITALIZE", CapitalizeFunction.class);
                    map.put(PREFIX + "CURRENCY", CurrencyFormatter.class);
                    map.put(PREFIX + "DAYOFWEEK", DayOfWeekFunction2.class);
                    map.put(PREFIX + "DECIMALADD", DecimalAddFunction.class);
                    map.put(PREFIX + "DIGEST", DigestFunction.class);
                    map.put(PREFIX + "EXCELFUNCTIONLIBRARY", ExcelFunctionLibrary.class);
                    map.put(PREFIX + "EXPRESSION", ExpressionFunction.class);
                    map.put(PREFIX + "FILENAME", FileNameFunction.class);
                    map.put(PREFIX + "FILENAMESANITIZER", FileNameSanitizer.class);
                    map.put(PREFIX + "FILEPATHCHECK", FilePathCheckFunction.class);
                    map.put(PREFIX + "FILESIZE", FileSizeFormatter.class);
                    map.put(PREFIX + "FIND", FindFunction.class);
                    map.put(PREFIX + "FUNCTIONEVALUATOR", FunctionEvaluator.class);
                    map.put(PREFIX + "GOOGLEGAUGEIMAGE", GoogleGaugeImage.class);
                    map.put(PREFIX + "HIGHLIGHT", HighlightFunction.class);
                    map.put(PREFIX + "HMACMD5SIGNER", HmacMd5Signer.class);
                    map.put(PREFIX + "HMACSHA512SIGNER", HmacSha512Signer.class);
                    map.put(PREFIX + "IF", IfFunction2.class);
                    map.put(PREFIX + "ISDATE", IfFunction3.class);
                    map.put(PREFIX + "ISALPHA", IsAlphaFunction.class);
                    map.put(PREFIX + "LESSTHAN", LessThanFunction.class);
                    map.put(PREFIX + "LOWERCASECHECK", LowerCaseCheckFunction.class);
                    map.put(PREFIX + "MEDIAN", MedianAggregate.class);
                    map.put(PREFIX + "MODE", ModeFunction.class);
                    map.put(PREFIX + "NULLSAFE", NullSafeFunction.class);
                    map.put(PREFIX + "PAD", PadFunction.class);
                    map.put(PREFIX + "PLACEHOLDER", PlaceholderFunction.class);
                    map.put(PREFIX + "POWER", PowerFunction2.class);
                    map.put(PREFIX + "PROJECTFILE", ProjectFileFunction.class);
                    map.put(PREFIX + "QRCODE", QrCodeFormatter.class);
                    map.put(PREFIX + "RANDOMSTRING", RandomStringFunction.class);
                    map.put(PREFIX + "RIGHT", RightFunction2.class);
                    map.put(PREFIX + "S3LINK", S3LinkFunction.class);
                    map.put(PREFIX + "SERVICE", ServiceFunction.class);
                    map.put(PREFIX + "SPANSTYLE", SpanStyleFunction.class);
                    map.put(PREFIX + "SPSLOOKUP", SpsLookupFunction.class);
                    map.put(PREFIX + "SQRT", SqrtFunction.class);
                    map.put(PREFIX + "STRINGLENGTH", StringLengthFunction.class);
                    map.put(PREFIX + "STRIP", TrimFunction2.class);
                    map.put(PREFIX + "SYSTEMINFO", SystemInfoFunction.class);
                    map.put(PREFIX + "TEXTINSERT", TextInsertFunction.class);
                    map.put(PREFIX + "TEXTTRANSFORM", TextTransformFunction.class);
                    map.put(PREFIX + "TRIM", TrimFunction.class);
                    map.put(PREFIX + "UNSUPPORTED", UnsupportedFormatter.class);
                    map.put(PREFIX + "URLENCODE", UrlEncodeFunction.class);
                    map.put(PREFIX + "WEEKDAYNAME", WeekdayNameFunction.class);
                    formatterMap = map;
                }
            }
        }
        return formatterMap;
    }
}
