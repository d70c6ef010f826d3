/*
 * Raises the text, read as a number with default 0.0, to the exponent in the first parameter
 * (default 2.0), then formats the result.
 */
package RenvaLin;

/**
 * Function POWER.
 */

public class PowerFunction2 extends AbstractFunction implements Function
{
    @Override
    public String evaluate(String text, String [] parameters)
        throws ProviderException
    {
        double power = 2.0;
        if (parameters != null && parameters.length > 0)
	        power = StringUtil.toDouble(parameters[0], 2.0);

        return StringUtil.formatNumber(Math.pow(StringUtil.toDouble(text, 0.0), power));
    }
}
