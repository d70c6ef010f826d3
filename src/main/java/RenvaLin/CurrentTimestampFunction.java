package RenvaLin;

/**
 * SQL CURRENT_TIMESTAMP: the current local date and time.
 */
public class CurrentTimestampFunction extends BaseSqlFunction {
  public CurrentTimestampFunction() {
    super("CURRENT_TIMESTAMP", java.sql.Types.TIMESTAMP, 0, 0);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    return new CalendarDate();
  }
}
