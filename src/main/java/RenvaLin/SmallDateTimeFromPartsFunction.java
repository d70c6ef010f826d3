package RenvaLin;

/**
 * SQL SMALLDATETIMEFROMPARTS(year, month, day, hour, minute): the date-time of the parts, to the
 * minute; NULL when a part is NULL.
 */
public class SmallDateTimeFromPartsFunction extends DateFromPartsFunction {
  public SmallDateTimeFromPartsFunction() {
    super("SMALLDATETIMEFROMPARTS", java.sql.Types.TIMESTAMP, 5);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (hasNull(args)) {
      return null;
    }
    int hour = part(args[3], 0, 23, "Hour is not a valid value.");
    int minute = part(args[4], 0, 59, "Minutes is not a valid value.");
    return build(args, hour, minute, 0, 0);
  }
}
