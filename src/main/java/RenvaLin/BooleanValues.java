package RenvaLin;

import java.sql.Types;

/**
 * The values of a condition: TRUE, FALSE and NULL (unknown).
 */
final class BooleanValues {
  public static final Evaluator TRUE = new ConstantValue2(Boolean.TRUE, Types.BOOLEAN, null);
  public static final Evaluator FALSE = new ConstantValue2(Boolean.FALSE, Types.BOOLEAN, null);
  public static final Evaluator NULL = new ConstantValue2(null, Types.BOOLEAN, null);

  private BooleanValues() {
  }

  /** The value of a condition's result: TRUE, FALSE, or NULL for null. */
  public static Evaluator of(Boolean value) {
    return value == null ? NULL : (value.booleanValue() ? TRUE : FALSE);
  }
}
