package RenvaLin;

import java.math.RoundingMode;

/**
 * SQL FLOOR: the largest whole number not above the number, of the number's type.
 */
public class Floor2Function extends BaseSqlFunction {
  public Floor2Function() {
    super("FLOOR", -99, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    return Round2Function.round(args[0], 0, RoundingMode.FLOOR);
  }
}
