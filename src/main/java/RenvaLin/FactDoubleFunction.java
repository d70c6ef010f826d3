/*
 * Spreadsheet FACTDOUBLE: the double factorial of one integer argument, n × (n−2) × … down to 2 or
 * 1.
 */
package RenvaLin;

class FactDoubleFunction extends ContextFreeFunction
{

    FactDoubleFunction()
    {
    }

    @Override
    public Object evaluate(Object args[], boolean arrayAllowed)
    {
        // One-element array that convertToInt fills with the converted value.
        int vals[] = {
            0
        };
        if(!SpreadsheetUtils.convertToInt(args[0], vals, arrayAllowed))
            return ErrorValues.VALUE_ERROR;
        int n = vals[0];
        // A negative value or one above 300 gives the number error.
        if(n < 0 || n > 300)
            return ErrorValues.NUM_ERROR;
        double results = 1.0D;
        // Multiplies every second integer from n down while it is above 1, so 7 gives 7·5·3 = 105,
        // and 0 or 1 give 1.
        for(int k = n; k > 1; k -= 2)
            results *= k;

        return SpreadsheetUtils.numberOrError(results);
    }

    @Override
    public int getMinArgs()
    {
        return 1;
    }

    @Override
    public int getMaxArgs()
    {
        return 1;
    }

    @Override
    public String getName()
    {
        return "FACTDOUBLE";
    }
}
