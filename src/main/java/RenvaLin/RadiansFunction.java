/*
 * Converts degrees to radians by multiplying by pi/180, so 180 gives about 3.14159; a null
 * argument yields null.
 */
package RenvaLin;

public class RadiansFunction extends BaseSqlFunction {

	public RadiansFunction() {
		super("RADIANS", java.sql.Types.DOUBLE, 1, 1);
	}

	@Override
	public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
		checkArgs(args);
		if (isNull(args[0])) return null;
		double num = converter.toDouble(args[0], 0.0);
		return num * 0.017453292519943295;
	}
}
