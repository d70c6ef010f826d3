/*
 * Truncates a date to the start of a named period, such as its millennium, quarter, week or hour,
 * and returns a new CalendarDate. The date-part name is lowercased and looked up in a static table
 * that maps it to a case number. The switch then rebuilds the date from its fields down to that
 * unit. An optional third argument picks the weekday on which a week starts.
 */
package RenvaLin;

import java.util.Hashtable;

/**
 * Implementation of the function "DATE_TRUNC"
 * 
 * @invoke DATE_TRUNC(datepart, date[, firstdayofweek])
 */
public class DateTruncFunction extends BaseSqlFunction
{
    /**
     * Maps each lowercase date-part name to a switch case in evaluate; several names can share one
     * case.
     */
    private static Hashtable PART_INDEX;

    static
    {
        PART_INDEX = new Hashtable();
        PART_INDEX.put("millennium", new Integer(0));
        PART_INDEX.put("century", new Integer(1));

        PART_INDEX.put("decade", new Integer(2));
        PART_INDEX.put("year", new Integer(3));
        PART_INDEX.put("quarter", new Integer(4));

        PART_INDEX.put("month", new Integer(5));
        PART_INDEX.put("week", new Integer(6));
        PART_INDEX.put("dayofyear", new Integer(7));
        // dayofyear, weekday and day all truncate to the calendar day, so they share case 7.
        PART_INDEX.put("weekday", new Integer(7));
        PART_INDEX.put("day", new Integer(7));
        PART_INDEX.put("hour", new Integer(8));
        PART_INDEX.put("minute", new Integer(9));
        PART_INDEX.put("second", new Integer(10));
    }

    public DateTruncFunction()
    {
        // Registered as DATE_TRUNC2, returning a TIMESTAMP and taking two or three arguments.
        super("DATE_TRUNC2", java.sql.Types.TIMESTAMP, 2, 3);
    }

    /**
     * DATEPARTS:
     *   millennium,century,decade,year,quarter,month,week,
     *   dayofyear,weekday,day,hour,minute,second
     */
    @Override
    public Object evaluate(EvalContext2 context, Object[] args)
            throws Exception
    {
        checkArgs(args);
        // A null or empty date part is an error, and it is checked before the date, so it fails
        // even when the date is null.
        if (isNull(args[0]) || converter.asString(args[0], (String)null).length() <= 0)
            throw ExceptionMessages.newException("Function",
                ExceptionMessages.formatMessage("The date part cannot be null."), new Object[0]);

        // a null date gives null
		if (isNull(args[1])) return null;

        // first day of week, default to sunday (0)
        int firstDayOfWeek = 0;
        // Day names match case-insensitively; an unrecognized name keeps the Sunday default of 0.
        if (args.length > 2 && !isNull(args[2]))
        {
            String w = converter.asString(args[2], (String)null);
            if (StringUtil.equalsIgnoreCase(w, "sunday"))
                firstDayOfWeek = 0;
            else if (StringUtil.equalsIgnoreCase(w, "monday"))
                firstDayOfWeek = 1;
            else if (StringUtil.equalsIgnoreCase(w, "tuesday"))
                firstDayOfWeek = 2;
            else if (StringUtil.equalsIgnoreCase(w, "wednesday"))
                firstDayOfWeek = 3;
            else if (StringUtil.equalsIgnoreCase(w, "thursday"))
                firstDayOfWeek = 4;
            else if (StringUtil.equalsIgnoreCase(w, "friday"))
                firstDayOfWeek = 5;
            else if (StringUtil.equalsIgnoreCase(w, "saturday"))
                firstDayOfWeek = 6;
        }
        CalendarDate date = converter.toDate(args[1], (CalendarDate)null);

		int tempFieldType = -1;
        // An unknown name leaves the case at -1, which reaches the default branch and throws.
        String weird = converter.asString(args[0], (String)null).toLowerCase();
        if (PART_INDEX.containsKey(weird))
            tempFieldType = ((Integer)PART_INDEX.get(weird.toLowerCase())).intValue();

        switch (tempFieldType)
        {
            case 0:
                // Integer division drops the low digits: year 1987 gives 1000 here, 1900 for
                // century and 1980 for decade.
                int numYear = 1000 * (date.getYear() / 1000);
                return new CalendarDate(numYear, 1, 1);

            case 1:
                numYear = 100 * (date.getYear() / 100);
                return new CalendarDate(numYear, 1, 1);

            case 2:
                numYear = 10 * (date.getYear() / 10);
                return new CalendarDate(numYear, 1, 1);

            case 3:
                return new CalendarDate(date.getYear(), 1, 1);

            case 4:
                // Month 8 gives (8 - 1) / 3 = 2, so the quarter starts in month 2 * 3 + 1 = 7.
                int numQuarter = (date.getMonth() - 1) / 3;
                return new CalendarDate(date.getYear(), numQuarter * 3 + 1, 1);

            case 5:
                return new CalendarDate(date.getYear(), date.getMonth(), 1);

            case 6:
                int dayOfWeek = date.getDayOfWeek();
                int diff = 0;
                // diff counts the days back to the latest week start on or before the date: day 2
                // with first day 5 gives 2 - 5 + 7 = 4, and matching days give 0.
                if (dayOfWeek > firstDayOfWeek)
                {
                    diff = dayOfWeek - firstDayOfWeek;
                }
                else if (dayOfWeek < firstDayOfWeek)
                {
                    diff = dayOfWeek - firstDayOfWeek + 7;
                }

                CalendarDate resultDate =
                    new CalendarDate(date.getYear(), date.getMonth(), date.getDay());
                resultDate.addDays(-diff);
                return resultDate;

            // Only the year, month and day are passed, so the time-of-day fields are left out.
            case 7:
                return new CalendarDate(date.getYear(), date.getMonth(), date.getDay());

            case 8:
                // Cases 8 to 10 pass the fields down to the hour, minute or second and set zero
                // for the smaller time fields.
                return new CalendarDate(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), 0, 0);

            case 9:
                return new CalendarDate(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), 0);

            case 10:
                return new CalendarDate(date.getYear(), date.getMonth(), date.getDay(), date.getHour(), date.getMinute(), date.getSecond());
			
			default: 
				throw ExceptionMessages.newException("Function",
					ExceptionMessages.formatMessage("Invalid date-part string."), new Object[0]);
        }
    }

}
