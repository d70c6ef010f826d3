package RenvaLin;

import java.math.RoundingMode;

/**
 * SQL CEILING: the smallest whole number not below the number, of the number's type.
 */
public class Ceiling2Function extends BaseSqlFunction {
  public Ceiling2Function() {
    super("CEILING", -99, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    return Round2Function.round(args[0], 0, RoundingMode.CEILING);
  }
}
