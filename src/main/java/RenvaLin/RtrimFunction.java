/*
 * SQL RTRIM function that takes exactly one argument and returns its string form, right-trimmed by
 * StringUtil.rtrim.
 */
package RenvaLin;

public class RtrimFunction extends BaseSqlFunction {
    //***************************************************************
    // Public methods
    //***************************************************************

    @Override
    public Object evaluate(EvalContext2 ctx, Object args[]) throws Exception {
        checkArgs(args);
        
        // There is no null check first; the argument goes to asString with a null default.
        return StringUtil.rtrim(converter.asString(args[0], (String)null));
    }

    //***************************************************************
    // Init
    //***************************************************************

    public RtrimFunction() {
        super("RTRIM", java.sql.Types.VARCHAR, 1, 1);
    }
}
