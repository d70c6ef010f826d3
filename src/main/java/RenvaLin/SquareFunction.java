/*
 * SQUARE SQL function: the argument is converted to double and multiplied by itself, so 3 gives
 * 9.0, and SQL null gives null.
 */
package RenvaLin;

public class SquareFunction extends BaseSqlFunction {
  public SquareFunction() {
    super("SQUARE", java.sql.Types.DOUBLE, 1, 1);
  }
  
  @Override
  public Object evaluate(EvalContext2 context, Object[] args) throws Exception {
    checkArgs(args);
    
    if (isNull(args[0])) {
      return null;
    }
    
    double x = converter.toDouble(args[0], 0.0);
    return new Double(x * x);
  }
}
