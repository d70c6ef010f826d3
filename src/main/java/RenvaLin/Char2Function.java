package RenvaLin;

/**
 * SQL CHAR(code): the character of a code from 0 to 255; NULL for other codes.
 */
public class Char2Function extends BaseSqlFunction {
  public Char2Function() {
    super("CHAR", java.sql.Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    int code = asInteger(args[0], "The value '{0}' can't be cast to INTEGER.");
    if (code < 0 || code > 255) {
      return null;
    }
    return String.valueOf((char) code);
  }
}
