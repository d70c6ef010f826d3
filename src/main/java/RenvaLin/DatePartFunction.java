package RenvaLin;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

/**
 * SQL DATEPART(datepart, date): a part of the date as a number. The date parts and their SQL Server
 * abbreviations are year (yy, yyyy), quarter (qq, q), month (mm, m), dayofyear (dy, y), day (dd, d),
 * week (wk, ww: weeks start on Sunday, week 1 holds January 1), weekday (dw, w: 1 is Sunday), hour
 * (hh), minute (mi, n), second (ss, s), millisecond (ms), microsecond (mcs), nanosecond (ns) and
 * iso_week (isowk, isoww). DATEADD, DATEDIFF and DATENAME take the same parts.
 */
public class DatePartFunction extends BaseSqlFunction {
  static final int YEAR = 0;
  static final int QUARTER = 1;
  static final int MONTH = 2;
  static final int DAYOFYEAR = 3;
  static final int DAY = 4;
  static final int WEEK = 5;
  static final int WEEKDAY = 6;
  static final int HOUR = 7;
  static final int MINUTE = 8;
  static final int SECOND = 9;
  static final int MILLISECOND = 10;
  static final int MICROSECOND = 11;
  static final int NANOSECOND = 12;
  static final int TZOFFSET = 13;
  static final int ISO_WEEK = 14;

  private static final String[][] NAMES = {
    { "year", "yy", "yyyy" }, { "quarter", "qq", "q" }, { "month", "mm", "m" }, { "dayofyear", "dy", "y" },
    { "day", "dd", "d" }, { "week", "wk", "ww" }, { "weekday", "dw", "w" }, { "hour", "hh" },
    { "minute", "mi", "n" }, { "second", "ss", "s" }, { "millisecond", "ms" }, { "microsecond", "mcs" },
    { "nanosecond", "ns" }, { "tzoffset", "tz" }, { "iso_week", "isowk", "isoww" } };

  public DatePartFunction() {
    super("DATEPART", java.sql.Types.INTEGER, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    int part = parsePart(args[0]);
    if (isNull(args[1])) {
      return null;
    }
    return Integer.valueOf(partOf(part, asDate(args[1])));
  }

  /** The date part an argument names (any case, quoted or not); an unknown name gives an error. */
  static int parsePart(Object arg) throws ProviderException {
    String name = arg == null ? "" : converter.asString(arg, "").trim();
    if (name.length() > 1 && (name.charAt(0) == '\'' || name.charAt(0) == '"')) {
      name = name.substring(1, name.length() - 1);
    }
    if (name.length() == 0) {
      throw error("The date part cannot be null.");
    }
    for (int i = 0; i < NAMES.length; i++) {
      for (int j = 0; j < NAMES[i].length; j++) {
        if (NAMES[i][j].equalsIgnoreCase(name)) {
          return i;
        }
      }
    }
    throw error("Invalid date part string [{0}],", name);
  }

  /** The value of the part of the date. */
  static int partOf(int part, CalendarDate date) throws ProviderException {
    switch (part) {
      case YEAR:
        return date.getYear();
      case QUARTER:
        return (date.getMonth() - 1) / 3 + 1;
      case MONTH:
        return date.getMonth();
      case DAYOFYEAR:
        return dayOfYear(date);
      case DAY:
        return date.getDay();
      case WEEK:
        return weekOfYear(date);
      case WEEKDAY:
        return date.getDayOfWeek() + 1;
      case HOUR:
        return date.getHour();
      case MINUTE:
        return date.getMinute();
      case SECOND:
        return date.getSecond();
      case MILLISECOND:
        return date.getMillisecond();
      case MICROSECOND:
        return date.getMicros();
      case NANOSECOND:
        return date.getNanos();
      case ISO_WEEK:
        return LocalDate.of(date.getYear(), date.getMonth(), date.getDay()).get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
      default:
        throw error("TZoffset is not yet supported.");
    }
  }

  /** The day of the year, 1 for January 1. */
  static int dayOfYear(CalendarDate date) {
    return date.getDayNumber() - new CalendarDate(date.getYear(), 1, 1).getDayNumber() + 1;
  }

  /** The week of the year with weeks starting on Sunday, week 1 holding January 1. */
  static int weekOfYear(CalendarDate date) {
    int jan1 = new CalendarDate(date.getYear(), 1, 1).getDayOfWeek();
    return (dayOfYear(date) + jan1 - 1) / 7 + 1;
  }
}
