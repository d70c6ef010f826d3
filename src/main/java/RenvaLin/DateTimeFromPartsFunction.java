package RenvaLin;

/**
 * SQL DATETIMEFROMPARTS(year, month, day, hour, minute, seconds, milliseconds): the date-time of the
 * parts; NULL when a part is NULL.
 */
public class DateTimeFromPartsFunction extends DateFromPartsFunction {
  public DateTimeFromPartsFunction() {
    super("DATETIMEFROMPARTS", java.sql.Types.TIMESTAMP, 7);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (hasNull(args)) {
      return null;
    }
    int hour = part(args[3], 0, 23, "Hour is not a valid value.");
    int minute = part(args[4], 0, 59, "Minutes is not a valid value.");
    int second = part(args[5], 0, 59, "Seconds is not a valid value.");
    int millis = part(args[6], 0, 999, "Milliseconds are not a valid value.");
    return build(args, hour, minute, second, millis);
  }
}
