package RenvaLin;

/**
 * SQL REVERSE(text): the characters of the text in reverse order.
 */
public class ReverseFunction extends BaseSqlFunction {
  public ReverseFunction() {
    super("REVERSE", java.sql.Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    return new StringBuilder(converter.asString(args[0], "")).reverse().toString();
  }
}
