/*
 * SQL WEEK function that returns the week of the year for a date argument, with weeks starting on
 * Sunday. A null argument yields null.
 */
package RenvaLin;

import java.util.Calendar;

public class WeekFunction extends BaseSqlFunction {
    //***************************************************************
    // Public methods
    //***************************************************************

    @Override
    public Object evaluate(EvalContext2 ctx, Object args[]) throws Exception {
        checkArgs(args);
        if (isNull(args[0]))
            return null;

        CalendarDate cal = converter.toDate(args[0], new CalendarDate());

        // The minimal days in the first week and the time zone come from the default locale and
        // zone, so results for early January can differ between setups.
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.setTime(cal.toJavaDate());
        
        return c.get(Calendar.WEEK_OF_YEAR);
    }

    //***************************************************************
    // Init
    //***************************************************************

    public WeekFunction() {
        super("WEEK", java.sql.Types.INTEGER, 1, 1);
    }
}
