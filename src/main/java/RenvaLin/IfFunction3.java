/*
 * Returns one of two strings, depending on whether the value turns into an integer that
 * CalendarDate accepts.
 */
package RenvaLin;

public class IfFunction3 extends AbstractFunction implements Function 
{
    @Override
    public String evaluate(String newVal, String[] args) throws ProviderException
    {
        String trueVal = args != null && args.length > 0 ? args[0] : "true";
        String falseVal = args != null && args.length > 1 ? args[1] : "false";
        if(StringUtil.isEmpty(newVal))
            return falseVal;
        else
        {
            // Empty input has already returned falseVal; 1 is passed as the default for toInt.
            // Without args the results are "true" and "false".
            int val = StringUtil.toInt(newVal, 1);
            if(CalendarDate.isValid(val))
                return trueVal;
        }
        return falseVal;
    }
}
