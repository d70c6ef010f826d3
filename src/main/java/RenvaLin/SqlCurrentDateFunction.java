package RenvaLin;

/**
 * SQL CURRENT_DATE: the current local date (the script formatter CURRENT_DATE is CurrentDateFunction).
 */
public class SqlCurrentDateFunction extends BaseSqlFunction {
  public SqlCurrentDateFunction() {
    super("CURRENT_DATE", java.sql.Types.DATE, 0, 0);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    CalendarDate now = new CalendarDate();
    CalendarDate today = new CalendarDate(now.getYear(), now.getMonth(), now.getDay());
    today.setFormatType(CalendarDate.FORMAT_DATE);
    return today;
  }
}
