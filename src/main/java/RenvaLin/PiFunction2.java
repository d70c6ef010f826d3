package RenvaLin;

/**
 * SQL PI: the constant pi.
 */
public class PiFunction2 extends BaseSqlFunction {
  public PiFunction2() {
    super("PI", java.sql.Types.DOUBLE, 0, 0);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    return Double.valueOf(Math.PI);
  }
}
