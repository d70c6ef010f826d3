/*
 * TOSTRING SQL function: converts its first argument with converter.asString, using an empty
 * string as the default, and returns an empty string when there are no arguments.
 */
package RenvaLin;

public class ToStringFunction extends BaseSqlFunction {

	public ToStringFunction() {
		super("TOSTRING", java.sql.Types.VARCHAR, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
		checkArgs(args);
		if (args != null && args.length > 0) {
			return converter.asString(args[0], "");			
		}
		else {
			return "";
		}
	}	
}
