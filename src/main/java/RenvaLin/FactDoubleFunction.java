package RenvaLin;

class FactDoubleFunction extends SpreadsheetFunction
{

    FactDoubleFunction()
    {
    }

    @Override
    public Object compute(Object args[], boolean arrayAllowed)
    {
        int vals[] = {
            0
        };
        if(!SpreadsheetUtils.convertToInt(args[0], vals, arrayAllowed))
            return ErrorValues.INVALID_VALUE;
        int n = vals[0];
        if(n < 0 || n > 300)
            return ErrorValues.OUT_OF_RANGE;
        double results = 1.0D;
        for(int k = n; k > 1; k -= 2)
            results *= k;

        return SpreadsheetUtils.numberOrError(results);
    }

    @Override
    public int minArgs()
    {
        return 1;
    }

    @Override
    public int maxArgs()
    {
        return 1;
    }

    @Override
    public String getName()
    {
        return "FACTDOUBLE";
    }
}
