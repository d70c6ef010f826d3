/*
 * Returns the parameter with its first character upper-cased if it is a letter, and an empty
 * string for empty input.
 */
package RenvaLin;

public class CapitalizeFunction extends AbstractFunction implements Function
{
	@Override
	public String evaluate(String param, String paramsets[]) throws ProviderException
	{
		if (StringUtil.isEmpty(param))
			return "";

		// Upper-case the first letter
		char ch = param.charAt(0);
		if (Character.isLetter(ch))
		{
			ch = Character.toUpperCase(ch);
		}
		return ch + param.substring(1);
	}
}
