package RenvaLin;

/**
 * SQL GETDATE: the current local date and time.
 */
public class GetDateFunction extends BaseSqlFunction {
  public GetDateFunction() {
    super("GETDATE", java.sql.Types.TIMESTAMP, 0, 0);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    return new CalendarDate();
  }
}
