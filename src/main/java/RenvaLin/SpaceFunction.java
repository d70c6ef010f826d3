package RenvaLin;

/**
 * SQL SPACE(count): a text of count spaces; NULL for a negative count.
 */
public class SpaceFunction extends BaseSqlFunction {
  public SpaceFunction() {
    super("SPACE", java.sql.Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    int count = asInteger(args[0], "The count value requires a positive number.");
    if (count < 0) {
      return null;
    }
    StringBuilder sb = new StringBuilder(count);
    for (int i = 0; i < count; i++) {
      sb.append(' ');
    }
    return sb.toString();
  }
}
