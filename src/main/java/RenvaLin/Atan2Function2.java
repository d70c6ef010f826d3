/*
 * Implements the two-argument SQL function ATN2 as Math.atan2 of the first argument over the
 * second. It returns null when either argument is null, and ATN2(1, 1) gives about 0.785.
 */
package RenvaLin;

public class Atan2Function2 extends BaseSqlFunction
{

    public Atan2Function2()
    {
        super("ATN2", java.sql.Types.DOUBLE, 2, 2);
    }

    @Override
    public Object evaluate(EvalContext2 ctx, Object args[])
        throws Exception
    {
        checkArgs(args);
        if(isNull(args[0]) || isNull(args[1]))
            return null;
        else
            return toResult(Math.atan2(converter.toDouble(args[0], 0.0D), converter.toDouble(args[1], 0.0D)));
    }
}
