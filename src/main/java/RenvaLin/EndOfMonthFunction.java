/*
 * Returns the last day of the month for the first argument's date, after shifting it by an
 * optional second-argument month count that defaults to 0.
 */
package RenvaLin;

public class EndOfMonthFunction extends BaseSqlFunction {

	public EndOfMonthFunction() {
		super("LDMONTH", java.sql.Types.DATE, 1, 2);
	}

	@Override
	public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
		checkArgs(args);
		CalendarDate d = converter.toDate(args[0], CalendarDate.now());
		if (args.length >= 2) {
			int offset = converter.asInt(args[1], 0);
			d.addMonths(offset);
		}
		return new CalendarDate(d.getYear(), d.getMonth(), d.getLastDayOfMonth());
	}
}
