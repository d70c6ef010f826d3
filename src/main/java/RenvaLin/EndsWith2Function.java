package RenvaLin;

/**
 * SQL ENDSWITH(text, suffix): 1 when the text ends with the suffix, else 0.
 */
public class EndsWith2Function extends BaseSqlFunction {
  public EndsWith2Function() {
    super("ENDSWITH", java.sql.Types.INTEGER, 2, 2);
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
    return Integer.valueOf(text.endsWith(converter.asString(args[1], "")) ? 1 : 0);
  }
}
