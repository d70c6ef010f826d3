package RenvaLin;

/**
 * SQL DATEADD(datepart, number, date): the date with number of the part added (see DATEPART for
 * the parts); a month past the end of the new month gives its last day.
 */
public class DateAdd2Function extends BaseSqlFunction {
  public DateAdd2Function() {
    super("DATEADD", java.sql.Types.TIMESTAMP, 3, 3);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    int part = DatePartFunction.parsePart(args[0]);
    if (isNull(args[1]) || isNull(args[2])) {
      return null;
    }
    int n = asInteger(args[1], "The parameter is not a numeric.");
    CalendarDate date = asDate(args[2]);
    switch (part) {
      case DatePartFunction.YEAR:
        return date.addYears(n);
      case DatePartFunction.QUARTER:
        return date.addMonths(3 * n);
      case DatePartFunction.MONTH:
        return date.addMonths(n);
      case DatePartFunction.DAYOFYEAR:
      case DatePartFunction.DAY:
      case DatePartFunction.WEEKDAY:
        return date.addDays(n);
      case DatePartFunction.WEEK:
        return date.addDays(7 * n);
      case DatePartFunction.HOUR:
        return date.addHours(n);
      case DatePartFunction.MINUTE:
        return date.addMinutes(n);
      case DatePartFunction.SECOND:
        return date.addSeconds(n);
      case DatePartFunction.MILLISECOND:
        return new CalendarDate(date.toMillis() + n);
      case DatePartFunction.MICROSECOND:
        throw error("Microsecond is not yet supported.");
      case DatePartFunction.NANOSECOND:
        throw error("Nanosecond is not yet supported.");
      default:
        throw error("Invalid date-part string.");
    }
  }
}
