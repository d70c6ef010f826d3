package RenvaLin;

/**
 * Implementation of the function "ASCII"
 *
 */
public class AsciiFunction2 extends BaseSqlFunction
{
    /**
     * The constructor
     */
    public AsciiFunction2()
    {
        // Accepts exactly one argument, and the result is typed as SQL INTEGER.
        super("ASCII", java.sql.Types.INTEGER, 1, 1);
    }

    /**
     * Evaluates the ASCII() function.
     *
     * @param context evaluation context
     * @param args arguments
     * @return Object result
     * @throws Exception if any error occurs
     */
    @Override
    public Object evaluate(
            EvalContext2 context,
            Object[]     args)
            throws Exception
    {
        checkArgs(args);

        if (isNull(args[0]))
        {
            return null;
        }
        else
        {
            String str = converter.asString(args[0], "\0");

            if (str.length() > 0)
            {
                // Returns the UTF-16 code unit of the first character, so values above 127 are
                // possible; "ABC" gives 65.
                return (int) str.charAt(0);
            }

            // An empty string gives 0 rather than null.
            return 0;
        }
    }
}
