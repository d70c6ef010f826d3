package RenvaLin;

/**
 * SQL SUBSTRING(text, start[, length]): length characters of the text from the 1-based start (to the end
 * without a length). As in SQL Server a start before 1 counts the characters before the text
 * against the length.
 */
public class Substring2Function extends BaseSqlFunction {
  public Substring2Function() {
    super("SUBSTRING", java.sql.Types.VARCHAR, 2, 3);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || isNull(args[1]) || (args.length > 2 && isNull(args[2]))) {
      return null;
    }
    String text = converter.asString(args[0], "");
    int start = asInteger(args[1], "You must specify an integer for the start position.");
    long end = text.length() + 1L;
    if (args.length > 2) {
      int length = asInteger(args[2], "You must specify an integer for the length.");
      if (length < 0) {
        throw error("You must specify a positive number for the length.");
      }
      end = Math.min(end, (long) start + length);
    }
    int from = Math.max(start, 1);
    if (from >= end || from > text.length()) {
      return "";
    }
    return text.substring(from - 1, (int) end - 1);
  }
}
