package RenvaLin;

/**
 * SQL REPLACE(text, find, replacement): the text with every occurrence of find replaced.
 */
public class Replace2Function extends BaseSqlFunction {
  public Replace2Function() {
    super("REPLACE", java.sql.Types.VARCHAR, 3, 3);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || isNull(args[1]) || isNull(args[2])) {
      return null;
    }
    String text = converter.asString(args[0], "");
    String find = converter.asString(args[1], "");
    if (find.length() == 0) {
      return text;
    }
    return text.replace(find, converter.asString(args[2], ""));
  }
}
