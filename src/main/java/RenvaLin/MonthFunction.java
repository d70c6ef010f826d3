/*
 * SQL MONTH of one argument: null stays null; otherwise it is converted to a CalendarDate and its
 * month is returned.
 */
package RenvaLin;

public class MonthFunction extends BaseSqlFunction {
  public MonthFunction() {
    super("MONTH", java.sql.Types.INTEGER, 1, 1);
  }

  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]))
      return null;

    CalendarDate cal = converter.toDate(args[0], new CalendarDate());
    return cal.getMonth();
  }
}
