package RenvaLin;

/**
 * SQL UPPER(text): the text in upper case.
 */
public class UpperFunction2 extends BaseSqlFunction {
  public UpperFunction2() {
    super("UPPER", java.sql.Types.VARCHAR, 1, 1);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0])) {
      return null;
    }
    return converter.asString(args[0], "").toUpperCase();
  }
}
