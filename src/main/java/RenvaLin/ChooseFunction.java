/*
 * Implements CHOOSE: the first argument is converted to an integer index that picks one of the
 * arguments after it.
 */
package RenvaLin;

class ChooseFunction extends ContextFreeFunction
{
    @Override
    public boolean acceptsArgCount(int argCount)
    {
        return argCount > 0;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904)
    {
        int pos[] = {0};
        
        if(SpreadsheetUtils.convertToInt(args[0], pos, is1904))
        {
            int index = pos[0];
            // With three args, index 2 returns args[2]; index 0, or any index at or past
            // args.length, yields VALUE_ERROR, and a null pick becomes 0.
            if(index < 1 || index >= args.length)
                return ErrorValues.VALUE_ERROR;
            else 
                return args[index] == null ? new Double(0) : args[index];
        }
        else 
            return ErrorValues.VALUE_ERROR;
    }

    @Override
    public int getMaxArgs()
    {
        return 30;
    }

    @Override
    public int getMinArgs()
    {
        return 2;
    }

    @Override
    public String getName()
    {
        return "CHOOSE";
    }
}
