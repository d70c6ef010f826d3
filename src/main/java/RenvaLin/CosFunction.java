/*
 * SQL COS function with exactly one argument, returning the DOUBLE cosine, or null for a null
 * argument.
 */
package RenvaLin;

public class CosFunction extends BaseSqlFunction {


	public CosFunction()
	{
		super("COS", java.sql.Types.DOUBLE, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext2 ctxt, Object[] args) throws Exception {
		checkArgs(args);
		if (!isNull(args[0]))
			return Math.cos(converter.toDouble(args[0], 0.0));
		
		return null;
	}

}
