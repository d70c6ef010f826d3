package RenvaLin;

/**
 * SQL DATEFROMPARTS(year, month, day): the date of the parts; NULL when a part is NULL. The
 * DATETIMEFROMPARTS family builds on its checks.
 */
public class DateFromPartsFunction extends BaseSqlFunction {
  public DateFromPartsFunction() {
    this("DATEFROMPARTS", 91, 3);
  }

  protected DateFromPartsFunction(String name, int dataType, int argCount) {
    super(name, dataType, argCount, argCount);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (hasNull(args)) {
      return null;
    }
    CalendarDate date = build(args, 0, 0, 0, 0);
    date.setFormatType(CalendarDate.FORMAT_DATE);
    return date;
  }

  protected boolean hasNull(Object[] args) {
    for (int i = 0; i < args.length; i++) {
      if (isNull(args[i])) {
        return true;
      }
    }
    return false;
  }

  /** The date of the year, month and day of the first three arguments at the given time. */
  protected CalendarDate build(Object[] args, int hour, int minute, int second, int millis) throws ProviderException {
    int year = part(args[0], 1, 9999, "Year is not a valid value.");
    int month = part(args[1], 1, 12, "Month is not a valid value.");
    int lastDay = new CalendarDate(year, month, 1).getLastDayOfMonth();
    int day = part(args[2], 1, lastDay, "Day is not a valid value.");
    return new CalendarDate(year, month, day, hour, minute, second, millis);
  }

  /** A whole-number part from min to max; another value gives the error of the message key. */
  protected int part(Object value, int min, int max, String messageKey) throws ProviderException {
    double d = converter.toDouble(value, Double.NaN);
    if (Double.isNaN(d) || d != Math.floor(d) || d < min || d > max) {
      throw error(messageKey);
    }
    return (int) d;
  }
}
