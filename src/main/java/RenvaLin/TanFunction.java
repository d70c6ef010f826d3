package RenvaLin;

public class TanFunction extends BaseSqlFunction
{	
	/**
	 * Declare the function name, return type, and arg count.
	 */
	public TanFunction() 
	{
		super("TAN", java.sql.Types.DOUBLE, 1, 1);
	}
	
	/**
	 * Performs the evaluation
	 */
	@Override
	public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception 
	{
		super.checkArgs(args);
		
		if (isNull(args[0])) return null;
		
		// Math.tan takes radians, so the argument is treated as radians.
		double theta = converter.toDouble(args[0], 0.0);
		return toResult(Math.tan(theta));
	}
}
