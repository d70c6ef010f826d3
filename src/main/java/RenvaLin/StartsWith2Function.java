package RenvaLin;

/**
 * SQL STARTSWITH(text, prefix): 1 when the text starts with the prefix, else 0.
 */
public class StartsWith2Function extends BaseSqlFunction {
  public StartsWith2Function() {
    super("STARTSWITH", java.sql.Types.INTEGER, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return Integer.valueOf(0);
    }
    if (isNull(args[1])) {
      throw error("The parameter is not a valid value.");
    }
    String text = converter.asString(args[0], "");
    return Integer.valueOf(text.startsWith(converter.asString(args[1], "")) ? 1 : 0);
  }
}
