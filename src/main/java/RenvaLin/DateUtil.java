package RenvaLin;

import java.util.Calendar;
import java.util.Date;

/**
 * Simple utility class for dates.
 */
class DateUtil
{

    /**
     * An instance of this class
     */
    public static final DateUtil INSTANCE = new DateUtil();

    /**
     * A single mutable calendar shared by all methods; each getter reads whatever copyDate, toDate
     * or an add call last put into it.
     */
    private Calendar calendar;
 
    /**
     * Class constructor.
     */
    private DateUtil()
    {
        calendar = Calendar.getInstance();
    }

    /**
     * Gets the year part.
     *
     * @return the year in yyyy format
     */
    public int getYear()
    {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Gets the day of month.
     *
     * @return the day of month in int (dd)
     */
    public int getDayOfMonth()
    {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Gets month part from the date.
     *
     * @return a value between 1 and 12, and 1 for January, and so on.
     */
    public int getMonth()
    {
        // Calendar months are zero-based; adding 1 gives 1 for January.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * Gets the week of year.
     *
     * @param minDays a value between 1 and 7
     * @param firstDayOfWeek a value between 1 and 7
     * @return a value between 1 and 53
     */
    public int getWeekOfYear(int minDays, int firstDayOfWeek)
    {
        // These settings stay on the calendar and affect later week calculations.
        calendar.setMinimalDaysInFirstWeek(minDays);
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Gets the day of week.
     *
     * @return a value between 1 and 7. 1 for Sunday and 7 for Saturday.
     */
    public int getDayOfWeek()
    {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Gets the hour part of time.
     *
     * @return a value between 0-23.
     */
    public int getHour()
    {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Gets the millisecond part from the date.
     *
     * @return a value from 0 to 999,
     */
    public int getMillisecond()
    {
        return calendar.get(Calendar.MILLISECOND);
    }

    /**
     * Gets the minute part of time.
     *
     * @return a value ranging from 0 to 59
     */
    public int getMinute()
    {
        return calendar.get(Calendar.MINUTE);
    }

    /**
     * Gets the second part of time.
     *
     * @return a value ranging from 0 to 59
     */
    public int getSecond()
    {
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Copies provided date to a local instance, keeping original date intact.
     *
     * @param date provided date.
     * @return a copy of provided date in local copy.
     */
    public Date copyDate(Date date)
    {
        // Replaces the calendar's current date; afterwards the getters describe this date.
        calendar.clear();
        calendar.setTime(date);
        return calendar.getTime();
    }

    /**
     * Converts an array of date part values to a date.
     *
     * @param year year part, 1 - 9999
     * @param month month part, 1 - 12
     * @param day day part, 1 - 28,29,30,31
     * @param hour hour part, 0 - 23
     * @param minute minute part, 0 - 59
     * @param second second part, 0 - 59
     * @return a date
     */
    public Date toDate(
            int year,
            int month,
            int day,
            int hour,
            int minute,
            int second)
    {
        // clear() zeroes the milliseconds, so toDate(2020, 1, 1, 0, 0, 0) is exactly midnight.
        calendar.clear();
        // Month is 1-based here and zero-based in Calendar. The calendar is lenient by default, so
        // day 32 rolls into the next month.
        calendar.set(year, month - 1, day, hour, minute, second);
        return calendar.getTime();
    }

    /**
     * Adds given months to the local date instance.
     *
     * @param months number of months to add.
     */
    public void addMonths(int months)
    {
        calendar.add(Calendar.MONTH, months);
    }

    /**
     * Adds given days to the local date instance.
     *
     * @param days number of days to add.
     */
    public void addDays(int days)
    {
        calendar.add(Calendar.DAY_OF_MONTH, days);
    }

    /**
     * Retrieves the equivalent number of ticks since midnight.
     *
     * @return number of ticks
     */
    public long getTimeTicks()
    {
        // 864000000000 ticks make one day (86400 s at 10,000,000 ticks per second), so 12:00 gives
        // 432000000000.
        return dateToTicks(getTime()) % 864000000000L;
    }

    /**
     * Gets the equivalent number of ticks since 0001/1/1 00:00:00.
     *
     * @return number of ticks
     */
    public long getDateTicks()
    {
        return dateToTicks(getTime());
    }

    /**
     * Converts local date to date.
     *
     * @return local date copy
     */
    public Date getTime()
    {
        return calendar.getTime();
    }

    /**
     * Gets the start time of this date. Which means ticks is 0.
     *
     * @return start time of this date.
     */
    public Date getStartOfDay()
    {
        // Works on a clone so the shared calendar keeps its time of day.
        Calendar c = (Calendar)calendar.clone();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Returns now.
     *
     * @return date value of now
     */
    public static Date now()
    {
        return new Date();
    }

    /**
     * Gets the number of days in this month.
     *
     * @return number of days (28,29,30,31).
     */
    public int getDaysInMonth()
    {
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Converts a serial number to date.
     *
     * @param excelSerial excel serial number
     * @param bFlag True if 1904 system used
     * @return date
     */
    public static Date fromExcelSerial(
            double excelSerial,
            boolean bFlag)
    {
        // Serials beyond this bound return Date(Long.MAX_VALUE) rather than null.
        if (excelSerial > 2958465.99)
        {
            return new Date(Long.MAX_VALUE);
        }

        if (bFlag)
        {
            // 1462 days separate the 1904 origin from the 1900 one; from here on the value is a
            // 1900-system serial.
            excelSerial += 1462;
        }

        // Serials below 60 come before the 1900-02-29 that the 1900 system counts. Moving them one
        // day on gives every serial the same origin.
        if (excelSerial < 60)
        {
            excelSerial++;
        }

        // -1 marks a serial outside the supported range, and null is returned for it.
        long ticks = excelToTicks(excelSerial);
        if (ticks == -1)
        {
            return null;
        }

        long javaTicks = ticksToMillis(ticks);
        Calendar clndr = Calendar.getInstance();
        clndr.clear();
        clndr.setTimeInMillis(javaTicks);
        // remove the local zone and DST offsets
        javaTicks -= (clndr.get(Calendar.DST_OFFSET) + clndr.get(Calendar.ZONE_OFFSET));

        return new Date(javaTicks);
    }

    /**
     * Converts provided date into excel date serial number.
     *
     * @param date provided date.
     * @param is1904System flag indicating if 1904 system should be used.
     * @return excel date serial number.
     */
    public static double toExcelSerial(
            Date date,
            boolean is1904System)
    {
        // A separate instance, because dateToTicks rewrites INSTANCE's calendar; this one holds
        // the dates built below.
        DateUtil calendar = new DateUtil();
        if (is1904System)
        {
            long min = dateToTicks(calendar.toDate(1904, 1, 1, 0, 0, 0));
            long date_ticks = dateToTicks(date);

            double res = ticksToExcel(date_ticks - min);

            // Dates before 1904-01-01 cannot be represented and give -1.
            if (res < 0)
            {
                return -1;
            }

            return res;
        }
        else
        {
            long min = dateToTicks(calendar.toDate(1900, 3, 1, 0, 0, 0));
            long date_ticks = dateToTicks(date);

            Date user_min;
            // Dates after 1900-03-01 count from 1899-12-30, earlier ones from 1899-12-31. This
            // absorbs serial 60, the 1900-02-29 that has no real day.
            if (ticksToExcel(date_ticks - min) > 0)
            {
                user_min = calendar.toDate(1899, 12, 30, 0, 0, 0);
            }
            else
            {
                user_min = calendar.toDate(1899, 12, 31, 0, 0, 0);
            }

            Date max = calendar.toDate(9999, 12, 31, 23, 59, 59);

            long max_ticks = dateToTicks(max);

            // Dates after 9999-12-31 23:59:59 give -1.
            if (ticksToExcel(max_ticks - date_ticks) < 0)
            {
                return -1;
            }
            else
            {
                double res = ticksToExcel(date_ticks - dateToTicks(user_min));

                if (res < 0)
                {
                    return -1;
                }

                double corrected = res;

                // special case to handle 1900/3/1
                calendar.copyDate(date);
                if (1900 == calendar.getYear() && 3 == calendar.getMonth() &&
                    1 == calendar.getDayOfMonth())
                {
                    // 1900-03-01 is 60 days from 1899-12-31 and is raised to 61; 1900-03-02
                    // already gets 62 from 1899-12-30.
                    corrected++;
                }

                return corrected;
            }
        }
    }

    /**
     * Converts tick to excel number
     * @param ticks
     * @return excel date equivalent
     */
    public static double ticksToExcel(
            long ticks)
    {
        // The factor is 1 / 864000000000, so one day's worth of ticks gives 1.0.
        return (double)ticks * 1.1574074074074074e-12;
    }

    /**
     * converts excel serial to ticks.
     *
     * @param excelSerial excelSerial to convert
     * @return ticks
     */
    private static long excelToTicks(
            double excelSerial)
    {
        // -1 tells the caller the serial is out of range.
        if (excelSerial >= 2958466 || excelSerial <= -657435)
        {
            return -1;
        }

        // Milliseconds, rounded half away from zero.
        long day = (long)(excelSerial * 86400000.0 +
                (excelSerial >= 0 ? 0.5 : -.5));

        if (day < 0)
        {
            // For negative serials the time fraction counts forward from the whole day: -1.25 days
            // (-108000000 ms) becomes -64800000 ms, that is, day -1 plus 6 hours.
            day -= (day % 86400000) * 2;
        }
        day += 59926435200000L;

        if (day < 0 || day >= 315537897600000L)
        {
            return -1;
        }

        // 10,000 ticks per millisecond.
        day *= 10000L;
        return day;
    }

    /**
     * Converts ticks to date ticks
     * @param ticks ticks
     * @return milliseconds
     */
    private static long ticksToMillis(
            long ticks)
    {
        // Subtracts a fixed tick offset, then divides by 10,000 ticks per millisecond to get the
        // value java.util.Date takes.
        return (ticks - 621355968000000000L) / 10000L;
    }

    /**
     * Retrieves the equivalent number of ticks since 0001/1/1 00:00:00.
     *
     * @param date provided date.
     * @return number of ticks since 0001/1/1 00:00:00.
     */
    private static long dateToTicks(
            Date date)
    {
        // Overwrites INSTANCE's calendar, so callers must not rely on its previous state.
        INSTANCE.copyDate(date);

        int year = INSTANCE.getYear();
        int month = INSTANCE.getMonth();
        int day = INSTANCE.getDayOfMonth();
        int hour = INSTANCE.getHour();
        int min = INSTANCE.getMinute();
        int sec = INSTANCE.getSecond();
        int millis = INSTANCE.getMillisecond();

        long res = 0;
        try
        {
            // These parts have second granularity; milliseconds are added separately at 10,000
            // ticks each.
            res = (ymdToTicks(year, month, day) +
                   hmsToTicks(hour, min, sec));
            res += millis * 10000L;
        }
        catch (Exception e)
        {
            // A year or time outside the accepted ranges ends as -1 instead of an exception.
            return -1;
        }

        return res;
    }

    /**
     * Converts Date to number of Day ticks.
     *
     * @param year year
     * @param month month
     * @param day day
     * @return number of ticks
     * @throws Exception if the date to convert is out of range.
     */
    private static long ymdToTicks(
            int year,
            int month,
            int day)
            throws Exception
    {
        // Also check the year range here. This is the first
        // place where year, month, and day get checked.
        if (year < 1 || year > 9999 ||
            month < 1 || month > 12)
        {
            throw new Exception("The date (" +
                    year + "," + month + "," + day + ")" +
                    " is out of range.");
        }

        int[] days = isLeapYear(year) ? CUMULATIVE_DAYS_LEAP : CUMULATIVE_DAYS;

        // Days in the month are the difference of adjacent cumulative entries: February in a leap
        // year is 60 - 31 = 29.
        if (day < 1 || day > days[month] - days[month - 1])
        {
            throw new Exception("The date (" +
                    year + "," + month + "," + day + ")" +
                    " is out of range.");
        }

        int y = year - 1;

        // Days before the year by the Gregorian leap rule, plus days before the month, plus the
        // day of the month. 0001-01-01 gives 0 and 0002-01-01 gives 365.
        long n = y * 365 + y / 4 - y / 100 + y / 400 +
                 days[month - 1] + day - 1;

        // 864000000000 ticks per day; even year 9999 stays well within long.
        return n * 864000000000L;
    }

    /**
     * Tells whether this year is leap year.
     *
     * @param year year
     * @return true if the specified year is a leap year; false otherwise.
     * @throws Exception if year doesn't belong to 1-9999
     */
    public static boolean isLeapYear(
            int year)
            throws Exception
    {
        if (year < 1 || year > 9999)
        {
            throw new Exception("Year [" + year + "] is out of range.");
        }

        // Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
        if (year % 4 != 0)
        {
            return false;
        }

        if (year % 100 == 0)
        {
            return year % 400 == 0;
        }

        return true;
    }

    /**
     * Converts Time component to number of day ticks.
     *
     * @param hour hour
     * @param minute minute
     * @param second second
     * @return the long value
     * @throws Exception if the time is out of range.
     */
    private static long hmsToTicks(
            int  hour,
            int  minute,
            int  second)
            throws Exception
    {
        if (hour < 0 || hour >= 24 ||
            minute < 0 || minute >= 60 ||
            second < 0 || second >= 60)
        {
            throw new Exception("The time (" +
                    hour + "," + minute + "," + second + ")" +
                    " is out of range.");
        }

        long totalSeconds = hour * 3600L + minute * 60L + second;

        // After the range check above, totalSeconds is at most 86399; the bound keeps the
        // multiplication by 10000000 within long.
        if ((totalSeconds > 922337203685L) ||
            (totalSeconds < -922337203685L))
        {
            throw new Exception ("The time part is too long.");
        }

        return totalSeconds * 10000000L;
    }



    /**
     * Converts ticks to date
     * @return expected date
     */
    private static Date ticksToDate(
            long ticks)
    {
        long millis = ticksToMillis(ticks);
        return new Date(millis);
    }

    /**
     * Entry i is the number of days before month i + 1. The last entry is the year length, 365
     * here and 366 in the leap table.
     */
    private static final int[] CUMULATIVE_DAYS =
    {
        0,
        31,
        31 + 28,
        31 + 28 + 31,
        31 + 28 + 31 + 30,
        31 + 28 + 31 + 30 + 31,
        31 + 28 + 31 + 30 + 31 + 30,
        31 + 28 + 31 + 30 + 31 + 30 + 31,
        31 + 28 + 31 + 30 + 31 + 30 + 31 + 31,
        31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30,
        31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31,
        31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30,
        31 + 28 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30 + 31
    };

    private static final int[] CUMULATIVE_DAYS_LEAP =
    {
        0,
        31,
        31 + 29,
        31 + 29 + 31,
        31 + 29 + 31 + 30,
        31 + 29 + 31 + 30 + 31,
        31 + 29 + 31 + 30 + 31 + 30,
        31 + 29 + 31 + 30 + 31 + 30 + 31,
        31 + 29 + 31 + 30 + 31 + 30 + 31 + 31,
        31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30,
        31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31,
        31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30,
        31 + 29 + 31 + 30 + 31 + 30 + 31 + 31 + 30 + 31 + 30 + 31
    };
}
