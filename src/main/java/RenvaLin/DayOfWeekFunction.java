/*
 * Implements DAYOFWEEK: converts its one argument to a CalendarDate and returns getDayOfWeek()
 * plus one. A null argument returns null.
 */
package RenvaLin;

public class DayOfWeekFunction extends BaseSqlFunction
{

    public DayOfWeekFunction()
    {
        super("DAYOFWEEK", java.sql.Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(EvalContext2 ctx, Object args[])
        throws Exception
    {
        checkArgs(args);
        if(isNull(args[0]))
            return null;
        else
            return converter.toDate(args[0], new CalendarDate()).getDayOfWeek() + 1;
    }
}
