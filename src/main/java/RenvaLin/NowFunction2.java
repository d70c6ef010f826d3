package RenvaLin;

/**
 * SQL NOW: the current local date and time (MySQL NOW(); the Excel NOW is NowFunction).
 */
public class NowFunction2 extends BaseSqlFunction {
  public NowFunction2() {
    super("NOW", java.sql.Types.TIMESTAMP, 0, 0);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    return new CalendarDate();
  }
}
