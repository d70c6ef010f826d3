package RenvaLin;

public class ToStringFunction extends BaseSqlFunction {

	public ToStringFunction() {
		super("TOSTRING", 12, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
		validateArgs(args);
		if (args != null && args.length > 0) {
			return converter.toText(args[0], "");			
		}
		else {
			return "";
		}
	}	
}
