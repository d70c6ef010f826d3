package RenvaLin;

/**
 * SQL CHARINDEX(find, text[, start]): the 1-based position of find in text, searched from start; 0 when it
 * is not found.
 */
public class CharIndexFunction extends BaseSqlFunction {
  public CharIndexFunction() {
    super("CHARINDEX", java.sql.Types.INTEGER, 2, 3);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || isNull(args[1])) {
      return null;
    }
    String find = converter.asString(args[0], "");
    String text = converter.asString(args[1], "");
    int start = 1;
    if (args.length > 2 && !isNull(args[2])) {
      start = asInteger(args[2], "You must specify an integer for the start position.");
    }
    if (start < 1) {
      start = 1;
    }
    if (find.length() == 0 || start > text.length()) {
      return Integer.valueOf(0);
    }
    return Integer.valueOf(text.indexOf(find, start - 1) + 1);
  }
}
