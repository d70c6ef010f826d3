/*
 * Computes the arc cosine of one numeric argument as a DOUBLE result, returning null for a null
 * argument or one outside [-1, 1].
 */
package RenvaLin;

/**
 * Processes arc cosine (acos(x)) functions.
 */
public class AcosFunction extends BaseSqlFunction
{
	
	public AcosFunction()
	{
		super("ACOS", java.sql.Types.DOUBLE, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext2 context, Object[] args) throws Exception
	{
		checkArgs(args);
		if (isNull(args[0]))
			return null;
		// The -2 passed here lies outside [-1, 1], so if it comes back as the value the range
		// check below yields null.
		float value = AcosFunction.converter.toFloat(args[0], -2.0F);
		if (-1 > value || value > 1.0f)
			return null;
		return toResult(Math.acos(value));
	}
}
