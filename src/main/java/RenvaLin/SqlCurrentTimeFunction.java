package RenvaLin;

/**
 * SQL CURRENT_TIME: the current local time of day.
 */
public class SqlCurrentTimeFunction extends BaseSqlFunction {
  public SqlCurrentTimeFunction() {
    super("CURRENT_TIME", java.sql.Types.TIME, 0, 0);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    CalendarDate now = new CalendarDate();
    now.setFormatType(CalendarDate.FORMAT_TIME);
    return now;
  }
}
