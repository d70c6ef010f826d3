/*
 * INDEXOF with two or three arguments. It delegates to a shared FindFunction with the arguments
 * converted to strings, and parses the string result as an integer.
 */
package RenvaLin;

public class IndexOfFunction extends BaseSqlFunction
{

    private static final FindFunction finder = new FindFunction();

    public IndexOfFunction()
    {
        super("INDEXOF", java.sql.Types.INTEGER, 2, 3);
    }

    @Override
    public Object evaluate(EvalContext2 ctx, Object args[])
        throws Exception
    {
        checkArgs(args);
        if(isNull(args[0]) || isNull(args[1]))
            return null;
        // The second and, if given, third arguments become the finder's parameters in that order,
        // after the text being searched.
        String result;
        if(args.length == 2)
            result = finder.evaluate(converter.asString(args[0], (String)null), new String[] {
                converter.asString(args[1], (String)null)
            });
        else
            result = finder.evaluate(converter.asString(args[0], (String)null), new String[] {
                converter.asString(args[1], (String)null), converter.asString(args[2], (String)null)
            });
        // A result that cannot be read as an integer becomes -1.
        return converter.asInt(result, -1);
    }
}
