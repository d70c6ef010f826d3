/*
 * SQL LOG function. With one argument it gives the natural logarithm, and a second argument sets
 * the base, computed as ln(x)/ln(base). A null first argument yields null.
 */
package RenvaLin;

public class LogFunction extends BaseSqlFunction {
    //***************************************************************
    // Public methods
    //***************************************************************

    @Override
    public Object evaluate(EvalContext2 ctx, Object args[]) throws Exception {
        checkArgs(args);
        if (isNull(args[0]))
            return null;
        
        // For example, LOG(8, 2) gives ln 8 / ln 2 = 3.
        double x = converter.toDouble(args[0], 1.0);
        double base = Math.E;
        if (args.length > 1)
            base = converter.toDouble(args[1], Math.E);
        
        return toResult(Math.log(x) / Math.log(base));
    }

    //***************************************************************
    // Init
    //***************************************************************

    public LogFunction() {
        super("LOG", java.sql.Types.DOUBLE, 1, 2);
    }
}
