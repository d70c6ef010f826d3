/*
 * Maps formatter names to the classes that implement them, building the table the first time a
 * name is looked up. getFunctionClass is the only entry point: on its first call it fills the
 * static functionMap while holding mapLock, and later calls read that map without taking the lock.
 * Names found here win over the base registry, which is asked only when a key is missing.
 */
package RenvaLin;

import java.util.Hashtable;

public class FunctionRegistry3
{
    /**
     * Stays null until the first lookup; once assigned it is never replaced or modified, so reads
     * after that point take no lock.
     */
    private static Hashtable<String, Class> functionMap = null;
    /**
     * Private monitor used only for the one-time build, so no outside code can hold it and delay
     * that build.
     */
    private static Object mapLock = new Object();

    /**
     * Lookup is by exact key: Hashtable compares strings case-sensitively, so a name must match
     * the upper-case RSSBUS.FORMATTERS. form below, and a null name makes containsKey throw
     * NullPointerException.
     */
    public static Class getFunctionClass(String name)
    {
        // Double-checked initialization: the outer test skips the lock on the usual path, and the
        // inner test stops a thread that waited on mapLock from building the table a second time.
        if (functionMap == null)
        {
            synchronized (mapLock)
            {
                if (functionMap == null)
                {
                    // Entries are put into a local map, and the shared field is assigned only
                    // after every entry is in.
                    Hashtable map = new Hashtable();
                    // Keys and class names follow no single pattern: ABS2 maps to Abs2Function
                    // while ATAN maps to AtanFunction2, so the class for a key must be read from
                    // this table, not derived from its name.
                    map.put("RSSBUS.FORMATTERS.ABS2", Abs2Function.class);
                    map.put("RSSBUS.FORMATTERS.ACOS", AcosFunction.class);
                    map.put("RSSBUS.FORMATTERS.ASCII", AsciiFunction2.class);
                    map.put("RSSBUS.FORMATTERS.ASIN", AsinFunction.class);
                    map.put("RSSBUS.FORMATTERS.ATAN", AtanFunction2.class);
                    map.put("RSSBUS.FORMATTERS.ATN2", Atan2Function2.class);
                    map.put("RSSBUS.FORMATTERS.CEILING2", Ceiling2Function.class);
                    map.put("RSSBUS.FORMATTERS.CHAR2", Char2Function.class);
                    map.put("RSSBUS.FORMATTERS.CHARINDEX", CharIndexFunction.class);
                    map.put("RSSBUS.FORMATTERS.CONCAT", ConcatFunction.class);
                    map.put("RSSBUS.FORMATTERS.CONTAINS2", ContainsFunction.class);
                    map.put("RSSBUS.FORMATTERS.COS", CosFunction.class);
                    map.put("RSSBUS.FORMATTERS.COT", CotFunction.class);
                    map.put("RSSBUS.FORMATTERS.CURRENT_DATE", CurrentDateFunction.class);
                    map.put("RSSBUS.FORMATTERS.CURRENT_TIMESTAMP", CurrentTimestampFunction.class);
                    map.put("RSSBUS.FORMATTERS.DATEADD2", DateAdd2Function.class);
                    map.put("RSSBUS.FORMATTERS.DATEDIFF2", DateDiff2Function.class);
                    map.put("RSSBUS.FORMATTERS.DATEFROMPARTS", DateFromPartsFunction.class);
                    map.put("RSSBUS.FORMATTERS.DATENAME", DateNameFunction.class);
                    map.put("RSSBUS.FORMATTERS.DATEPART", DatePartFunction.class);
                    map.put("RSSBUS.FORMATTERS.DATETIME2FROMPARTS", DateTime2FromPartsFunction.class);
                    map.put("RSSBUS.FORMATTERS.DATETIMEFROMPARTS", DateTimeFromPartsFunction.class);
                    map.put("RSSBUS.FORMATTERS.DAY2", Day2Function.class);
                    map.put("RSSBUS.FORMATTERS.DEGREES", DegreesFunction2.class);
                    map.put("RSSBUS.FORMATTERS.EOMONTH", EndOfMonthFunction.class);
                    map.put("RSSBUS.FORMATTERS.ENDSWITH2", EndsWith2Function.class);
                    map.put("RSSBUS.FORMATTERS.EXP", ExpFunction2.class);
                    // EXPR2 resolves to ExpressionOperator; the caller gets whatever class is
                    // stored, and nothing here checks its type.
                    map.put("RSSBUS.FORMATTERS.EXPR2", ExpressionOperator.class);
                    map.put("RSSBUS.FORMATTERS.FLOOR2", Floor2Function.class);
                    map.put("RSSBUS.FORMATTERS.FORMAT", FormatFunction.class);
                    map.put("RSSBUS.FORMATTERS.GETDATE", GetDateFunction.class);
                    map.put("RSSBUS.FORMATTERS.GETUTCDATE", GetUtcDateFormatter.class);
                    map.put("RSSBUS.FORMATTERS.INDEXOF", IndexOfFunction.class);
                    map.put("RSSBUS.FORMATTERS.ISDATE", IsDateFunction.class);
                    map.put("RSSBUS.FORMATTERS.ISNULL", IsNullFunction.class);
                    map.put("RSSBUS.FORMATTERS.JSON_EXTRACT", JsonExtractFunction.class);
                    map.put("RSSBUS.FORMATTERS.LEFT", LeftFunction2.class);
                    map.put("RSSBUS.FORMATTERS.LEN", LenFunction2.class);
                    map.put("RSSBUS.FORMATTERS.LOG", LogFunction.class);
                    map.put("RSSBUS.FORMATTERS.LOG10", Log10Function2.class);
                    map.put("RSSBUS.FORMATTERS.LOWER", LowerFunction2.class);
                    map.put("RSSBUS.FORMATTERS.LTRIM", LtrimFunction.class);
                    map.put("RSSBUS.FORMATTERS.MONTH2", MonthFunction.class);
                    // NCHAR and CHAR2 map to different classes, CharFunction and Char2Function, so
                    // the two names are not interchangeable.
                    map.put("RSSBUS.FORMATTERS.NCHAR", CharFunction.class);
                    map.put("RSSBUS.FORMATTERS.PATINDEX", PatIndexFunction.class);
                    map.put("RSSBUS.FORMATTERS.PI", PiFunction2.class);
                    map.put("RSSBUS.FORMATTERS.POWER", PowerFunction4.class);
                    map.put("RSSBUS.FORMATTERS.QUOTENAME", BracketQuote.class);
                    map.put("RSSBUS.FORMATTERS.RADIANS", RadiansFunction.class);
                    map.put("RSSBUS.FORMATTERS.RAND2", RandomFunction.class);
                    map.put("RSSBUS.FORMATTERS.REPLACE2", Replace2Function.class);
                    map.put("RSSBUS.FORMATTERS.REPLICATE", ReplicateFunction.class);
                    map.put("RSSBUS.FORMATTERS.REVERSE", ReverseFunction.class);
                    map.put("RSSBUS.FORMATTERS.RIGHT", RightFunction3.class);
                    map.put("RSSBUS.FORMATTERS.ROUND2", Round2Function.class);
                    map.put("RSSBUS.FORMATTERS.RTRIM", RtrimFunction.class);
                    map.put("RSSBUS.FORMATTERS.SIGN", SignFunction2.class);
                    map.put("RSSBUS.FORMATTERS.SIN", SinFunction.class);
                    map.put("RSSBUS.FORMATTERS.SMALLDATETIMEFROMPARTS", SmallDateTimeFromPartsFunction.class);
                    map.put("RSSBUS.FORMATTERS.SOUNDEX", SoundexFunction.class);
                    map.put("RSSBUS.FORMATTERS.SPACE", SpaceFunction.class);
                    map.put("RSSBUS.FORMATTERS.SQRT2", SqrtFunction2.class);
                    // SCOPE_IDENTITY and LAST_INSERT_ID both map to ScopeIdentityFunction, so
                    // either name gives the same class.
                    map.put("RSSBUS.FORMATTERS.SCOPE_IDENTITY", ScopeIdentityFunction.class);
                    map.put("RSSBUS.FORMATTERS.LAST_INSERT_ID", ScopeIdentityFunction.class);
                    map.put("RSSBUS.FORMATTERS.SQUARE", SquareFunction.class);
                    map.put("RSSBUS.FORMATTERS.STARTSWITH2", StartsWith2Function.class);
                    map.put("RSSBUS.FORMATTERS.STR", StrFunction.class);
                    map.put("RSSBUS.FORMATTERS.STUFF", StuffFunction.class);
                    map.put("RSSBUS.FORMATTERS.SUBSTRING2", Substring2Function.class);
                    map.put("RSSBUS.FORMATTERS.SYSDATETIME", SysDateTimeFormatter.class);
                    map.put("RSSBUS.FORMATTERS.SYSUTCDATETIME", SysUtcDateTimeFunction.class);
                    map.put("RSSBUS.FORMATTERS.TAN", TanFunction.class);
                    map.put("RSSBUS.FORMATTERS.TIMEFROMPARTS", TimeFunction.class);
                    map.put("RSSBUS.FORMATTERS.TRIM2", Trim2Function.class);
                    map.put("RSSBUS.FORMATTERS.TOSTRING", ToStringFunction.class);
                    // UNICODE maps to AsciiFunction while ASCII maps to AsciiFunction2; renaming
                    // or swapping either class changes which name gets which class.
                    map.put("RSSBUS.FORMATTERS.UNICODE", AsciiFunction.class);
                    map.put("RSSBUS.FORMATTERS.UPPER", UpperFunction2.class);
                    map.put("RSSBUS.FORMATTERS.XML_EXTRACT", FlattenXmlFunction.class);
                    map.put("RSSBUS.FORMATTERS.YEAR2", YearFunction.class);
                    // Assigning the field is the last step inside the lock. If any put before it
                    // throws, functionMap stays null and the next call runs the whole build again.
                    functionMap = map;
                }
            }
        }

        // The map does not change after it is assigned, so containsKey and the get that follows
        // always agree.
        if(functionMap.containsKey(name))
        {
            return functionMap.get(name);
        }
        else
        {
            // names not registered here are resolved by the base registry
            return BaseFunctionRegistry.getFunctionClass(name);
        }
    }
}
