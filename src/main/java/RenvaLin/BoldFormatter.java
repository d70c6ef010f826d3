/*
 * Wraps the value in HTML bold tags and ignores args; a null value becomes "<b>null</b>" through
 * string concatenation.
 */
package RenvaLin;

public class BoldFormatter extends AbstractFunction
    implements Function
{

    public BoldFormatter()
    {
    }

    @Override
    public String evaluate(String value, String args[])
        throws ProviderException
    {
        return "<b>" + value + "</b>";
    }
}
