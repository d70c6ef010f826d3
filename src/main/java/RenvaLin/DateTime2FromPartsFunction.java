package RenvaLin;

/**
 * SQL DATETIME2FROMPARTS(year, month, day, hour, minute, seconds, fractions, precision): the
 * date-time of the parts, fractions being fractions / 10^precision of a second (precision 0 to 7);
 * NULL when a part is NULL.
 */
public class DateTime2FromPartsFunction extends DateFromPartsFunction {
  public DateTime2FromPartsFunction() {
    super("DATETIME2FROMPARTS", java.sql.Types.TIMESTAMP, 8);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[7])) {
      throw error("Precision parameter is not valid.");
    }
    if (hasNull(args)) {
      return null;
    }
    int hour = part(args[3], 0, 23, "Hour is not a valid value.");
    int minute = part(args[4], 0, 59, "Minutes is not a valid value.");
    int second = part(args[5], 0, 59, "Seconds is not a valid value.");
    int precision = part(args[7], 0, 7, "Precision parameter is not valid.");
    int scale = (int) Math.pow(10, precision);
    int fractions = part(args[6], 0, scale - 1, "Fraction is not valid.");
    return build(args, hour, minute, second, (int) ((long) fractions * 1000 / scale));
  }
}
