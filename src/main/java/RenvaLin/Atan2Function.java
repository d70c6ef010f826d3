package RenvaLin;

/**
 * 返回直角坐标系中给定X和Y坐标的反正切值。
 */
public class Atan2Function extends BaseSqlFunction {
	private Atan2Function2 impl = new Atan2Function2();
	
	/**
	 * <code>Atan2Function</code> 的构造。<br>
	 */
	public Atan2Function() {
		// Registers ATAN2 with a DOUBLE result and exactly two arguments, minimum and maximum both
		// 2.
		super("ATAN2", java.sql.Types.DOUBLE, 2, 2);
	}

	/**
	 * 返回直角坐标系中给定X和Y坐标的反正切值。
	 * @param ctx 计算上下文。
	 * @param args 参数。
	 * @return 计算结果。
	 * @throws Exception 发生异常。
	 */
	@Override
	public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
		return impl.evaluate(ctx, args);
	}
}
