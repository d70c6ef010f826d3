package RenvaLin;

/**
 * SQL LEN(text): the number of characters of the text, trailing spaces not counted.
 */
public class LenFunction2 extends BaseSqlFunction {
  public LenFunction2() {
    super("LEN", java.sql.Types.INTEGER, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    String text = converter.asString(args[0], "");
    int end = text.length();
    while (end > 0 && text.charAt(end - 1) == ' ') {
      end--;
    }
    return Integer.valueOf(end);
  }
}
