package RenvaLin;

/**
 * SQL RIGHT(text, count): the last count characters of the text.
 */
public class RightFunction3 extends BaseSqlFunction {
  public RightFunction3() {
    super("RIGHT", java.sql.Types.VARCHAR, 2, 2);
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
    return text.substring(text.length() - Math.min(count, text.length()));
  }
}
