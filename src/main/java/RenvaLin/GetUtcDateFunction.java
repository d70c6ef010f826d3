package RenvaLin;

/**
 * SQL GETUTCDATE: the current date and time in UTC.
 */
public class GetUtcDateFunction extends BaseSqlFunction {
  public GetUtcDateFunction() {
    super("GETUTCDATE", java.sql.Types.TIMESTAMP, 0, 0);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    return CalendarDate.now();
  }
}
