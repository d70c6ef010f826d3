/*
 * SQL SQRT of one argument: null stays null; otherwise it becomes a double, defaulting to 0.0,
 * whose root goes through toResult.
 */
package RenvaLin;

public class SqrtFunction2 extends BaseSqlFunction {
  public SqrtFunction2() {
    super("SQRT", java.sql.Types.DOUBLE, 1, 1);
  }

  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]))
      return null;

    double dbl = converter.toDouble(args[0], 0.0);
    return toResult(Math.sqrt(dbl));
  }
}
