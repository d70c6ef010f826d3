package RenvaLin;

/**
 * SQL LEFT(text, count): the first count characters of the text.
 */
public class LeftFunction2 extends BaseSqlFunction {
  public LeftFunction2() {
    super("LEFT", java.sql.Types.VARCHAR, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || isNull(args[1])) {
      return null;
    }
    String text = converter.asString(args[0], "");
    int count = asInteger(args[1], "You must specify an integer for the length.");
    if (count < 0) {
      throw error("You must specify a positive number for the length.");
    }
    return text.substring(0, Math.min(count, text.length()));
  }
}
