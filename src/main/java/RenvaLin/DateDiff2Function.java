package RenvaLin;

/**
 * SQL DATEDIFF. DATEDIFF(datepart, startdate, enddate), as SQL Server: the number of datepart
 * boundaries crossed from the start to the end (DATEDIFF(year, '2020-12-31', '2021-01-01') is 1).
 * DATEDIFF(enddate, startdate), as MySQL: the days from the start date to the end date.
 */
public class DateDiff2Function extends BaseSqlFunction {
  private static final long TICKS_PER_MILLISECOND = 10000L;

  public DateDiff2Function() {
    super("DATEDIFF", java.sql.Types.INTEGER, 2, 3);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (args.length == 2) {
      if (isNull(args[0]) || isNull(args[1])) {
        return null;
      }
      return Integer.valueOf(asDate(args[0]).getDayNumber() - asDate(args[1]).getDayNumber());
    }
    int part = DatePartFunction.parsePart(args[0]);
    if (isNull(args[1]) || isNull(args[2])) {
      return null;
    }
    CalendarDate start = asDate(args[1]);
    CalendarDate end = asDate(args[2]);
    long diff;
    switch (part) {
      case DatePartFunction.YEAR:
        diff = end.getYear() - start.getYear();
        break;
      case DatePartFunction.QUARTER:
        diff = (end.getYear() * 4L + (end.getMonth() - 1) / 3) - (start.getYear() * 4L + (start.getMonth() - 1) / 3);
        break;
      case DatePartFunction.MONTH:
        diff = (end.getYear() * 12L + end.getMonth()) - (start.getYear() * 12L + start.getMonth());
        break;
      case DatePartFunction.DAYOFYEAR:
      case DatePartFunction.DAY:
      case DatePartFunction.WEEKDAY:
        diff = end.getDayNumber() - start.getDayNumber();
        break;
      case DatePartFunction.WEEK:
        diff = ((end.getDayNumber() - end.getDayOfWeek()) - (start.getDayNumber() - start.getDayOfWeek())) / 7;
        break;
      case DatePartFunction.HOUR:
        diff = units(end, start, 3600000L * TICKS_PER_MILLISECOND);
        break;
      case DatePartFunction.MINUTE:
        diff = units(end, start, 60000L * TICKS_PER_MILLISECOND);
        break;
      case DatePartFunction.SECOND:
        diff = units(end, start, 1000L * TICKS_PER_MILLISECOND);
        break;
      case DatePartFunction.MILLISECOND:
        diff = units(end, start, TICKS_PER_MILLISECOND);
        break;
      case DatePartFunction.MICROSECOND:
        diff = units(end, start, 10L);
        break;
      case DatePartFunction.NANOSECOND:
        diff = (end.getTicks() - start.getTicks()) * 100L + (end.getNanos() % 100 - start.getNanos() % 100);
        break;
      default:
        throw error("Invalid date-part string.");
    }
    if (diff > Integer.MAX_VALUE || diff < Integer.MIN_VALUE) {
      return Long.valueOf(diff);
    }
    return Integer.valueOf((int) diff);
  }

  /** The boundaries of units of the given ticks crossed from start to end. */
  private static long units(CalendarDate end, CalendarDate start, long ticks) {
    return Math.floorDiv(end.getTicks(), ticks) - Math.floorDiv(start.getTicks(), ticks);
  }
}
