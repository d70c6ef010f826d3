package RenvaLin;

/**
 * SQL DAY(date): the day of the month, 1 to 31.
 */
public class Day2Function extends BaseSqlFunction {
  public Day2Function() {
    super("DAY", java.sql.Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    return Integer.valueOf(asDate(args[0]).getDay());
  }
}
