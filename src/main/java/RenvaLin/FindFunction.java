package RenvaLin;

/**
 * Implements the find scripting function: returns the position of the first 
 * parameter within the value, searching from an optional start position.
 */
public class FindFunction extends AbstractFunction implements Function
{

	public FindFunction()
	{}

	@Override
	public String evaluate(String source, String[] parameters) throws ProviderException
	{
		if (parameters.length < 1)
			throw new ProviderException(StringUtil.nameOf(this),
					"You must set at least one parameter.");
		// A missing or unparsable start position counts as 0.
		int startLoc = parameters.length > 1 ? StringUtil.toInt(parameters[1], 0) : 0;
		// Clamp to [0, length-1]; an empty source gives -1 here, which the next line raises to 0.
		startLoc = Math.min(startLoc, source.length() - 1);
		startLoc = Math.max(startLoc, 0);
		// Zero-based position, or -1 when not found.
		int loc = source.indexOf(parameters[0], startLoc);
		return StringUtil.valueOf(loc);
	}
}
