/*
 * SQL YEAR of one argument: null yields null; otherwise the argument is converted to a
 * CalendarDate and its year is returned as an Integer.
 */
package RenvaLin;

public class YearFunction extends BaseSqlFunction {
   public YearFunction() {
      super("YEAR", java.sql.Types.INTEGER, 1, 1);
   }

   @Override
   public Object evaluate(EvalContext2 context, Object[] args) throws Exception {
      this.checkArgs(args);
      return !this.isNull(args[0]) ? new Integer(converter.toDate(args[0], new CalendarDate()).getYear()) : null;
   }
}
