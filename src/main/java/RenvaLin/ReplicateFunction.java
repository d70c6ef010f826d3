package RenvaLin;

/**
 * Handler for Replicate(string, number) function
 */
public class ReplicateFunction
		extends BaseSqlFunction
{

	public ReplicateFunction()
	{
		super("REPLICATE", java.sql.Types.VARCHAR, 2, 2);
	}

	/**
	 * String, int returns an re-duplicated source string
	 */
	@Override
	public Object evaluate(EvalContext2 ctx, Object[] params)
			throws Exception
	{
		checkArgs(params);

		// return empty string if input null
		if(isNull(params[0]))
		{
			return "";
		}

		int count = converter.asInt(params[1], 0);

		// A null source gives an empty string, but a count below one gives null, as in
		// REPLICATE('ab', 0).
		if(count < 1)
		{
			return null; // zero or less, return null
		}
		else
		{
			// perform duplication in a loop
			StringBuffer sb = new StringBuffer();
			String s = converter.asString(params[0], (String) null);

			// Appends once per count, so 'ab' with a count of 3 gives 'ababab'.
			for(; count > 0; count--)
			{
				sb.append(s);
			}

			return sb.toString();
		}
	}
}
