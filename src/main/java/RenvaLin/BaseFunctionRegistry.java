package RenvaLin;

import java.util.Hashtable;

/**
 * The functions FunctionRegistry3 does not list, by the same "RSSBUS.FORMATTERS." + NAME names: the
 * SQL functions of the engine (a name with a script formatter's meaning as well carries a 2, as
 * ISNULL2 beside the formatter ISNULL), the date ranges (TODAY, THIS_YEAR...) and the hashes.
 */
public class BaseFunctionRegistry
{
    private static Hashtable<String, Class> functionMap = null;
    private static Object mapLock = new Object();

    public static Class getFunctionClass(String name)
    {
        if (functionMap == null)
        {
            synchronized (mapLock)
            {
                if (functionMap == null)
                {
                    Hashtable map = new Hashtable();
                    map.put("RSSBUS.FORMATTERS.ATAN2", Atan2Function.class);
                    map.put("RSSBUS.FORMATTERS.COALESCE", CoalesceFunction.class);
                    map.put("RSSBUS.FORMATTERS.CURRENT_DATE2", SqlCurrentDateFunction.class);
                    map.put("RSSBUS.FORMATTERS.CURRENT_TIME", SqlCurrentTimeFunction.class);
                    map.put("RSSBUS.FORMATTERS.DATE_TRUNC2", DateTruncFunction.class);
                    map.put("RSSBUS.FORMATTERS.DAYNAME", DayNameFunction.class);
                    map.put("RSSBUS.FORMATTERS.DAYOFWEEK", DayOfWeekFunction.class);
                    map.put("RSSBUS.FORMATTERS.GETUTCDATE2", GetUtcDateFunction.class);
                    map.put("RSSBUS.FORMATTERS.GREATEST", GreatestFunction.class);
                    map.put("RSSBUS.FORMATTERS.HEX", HexFunction.class);
                    map.put("RSSBUS.FORMATTERS.ISNULL2", IsNullFunction2.class);
                    map.put("RSSBUS.FORMATTERS.JSON_AVG", AverageFunction2.class);
                    map.put("RSSBUS.FORMATTERS.LDMONTH", EndOfMonthFunction.class);
                    map.put("RSSBUS.FORMATTERS.LDQUARTER", QuarterFunction2.class);
                    map.put("RSSBUS.FORMATTERS.MASK", MaskFunction.class);
                    map.put("RSSBUS.FORMATTERS.MD5", Md5Function.class);
                    map.put("RSSBUS.FORMATTERS.MONTHNAME", MonthNameFunction.class);
                    map.put("RSSBUS.FORMATTERS.NEXT_N_WEEKS", NextNWeeksRange.class);
                    map.put("RSSBUS.FORMATTERS.NOW", NowFunction2.class);
                    map.put("RSSBUS.FORMATTERS.NULLIF", NullIfFunction.class);
                    map.put("RSSBUS.FORMATTERS.QUARTER", QuarterFunction.class);
                    map.put("RSSBUS.FORMATTERS.QUOTENAME2", QuoteNameFunction.class);
                    map.put("RSSBUS.FORMATTERS.SHA1", Sha1Function.class);
                    map.put("RSSBUS.FORMATTERS.SYSDATETIME2", SysDateTimeFunction.class);
                    map.put("RSSBUS.FORMATTERS.THIS_QUARTER", ThisQuarterFunction.class);
                    map.put("RSSBUS.FORMATTERS.THIS_YEAR", ThisYearFunction.class);
                    map.put("RSSBUS.FORMATTERS.TIMEFROMPARTS2", TimeFromPartsFunction.class);
                    map.put("RSSBUS.FORMATTERS.TODAY", TodayFunction.class);
                    map.put("RSSBUS.FORMATTERS.TOMORROW", TomorrowFunction.class);
                    map.put("RSSBUS.FORMATTERS.TO_DAYS", ToDaysFunction.class);
                    map.put("RSSBUS.FORMATTERS.WEEK", WeekFunction.class);
                    functionMap = map;
                }
            }
        }

        return name == null ? null : functionMap.get(name.toUpperCase());
    }
}
