package RenvaLin;

import java.sql.Types;

/**
 * The SYSUTCDATETIME function takes no arguments.
 */
public class SysUtcDateTimeFunction extends BaseSqlFunction {
	public SysUtcDateTimeFunction() {
		super("SYSUTCDATETIME", Types.TIMESTAMP, 0, 0);
	}

	/**
	 * Return the current time from the system.
	 */
	@Override
	public Object evaluate(EvalContext2 context, Object[] args)
			throws Exception {

		// should not have args
		checkArgs(args);

		// return the system time
		CalendarDate now = CalendarDate.now();
		return now.toUtcDate();
	}
}
