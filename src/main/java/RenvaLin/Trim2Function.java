package RenvaLin;

/**
 * SQL TRIM: TRIM(text) removes spaces from both ends; TRIM(characters, text) (TRIM(characters FROM
 * text)) removes any of the characters; TRIM(mode, characters, text) (TRIM(LEADING|TRAILING|BOTH
 * characters FROM text)) removes them from the start, the end or both.
 */
public class Trim2Function extends BaseSqlFunction {
  public Trim2Function() {
    super("TRIM", java.sql.Types.VARCHAR, 1, 3);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    Object text = args[args.length - 1];
    if (isNull(text)) {
      return null;
    }
    String mode = "BOTH";
    String characters = " ";
    if (args.length == 3) {
      mode = converter.asString(args[0], "");
      characters = converter.asString(args[1], " ");
    } else if (args.length == 2) {
      characters = converter.asString(args[0], " ");
    }
    boolean leading = "BOTH".equalsIgnoreCase(mode) || "LEADING".equalsIgnoreCase(mode);
    boolean trailing = "BOTH".equalsIgnoreCase(mode) || "TRAILING".equalsIgnoreCase(mode);
    if (!leading && !trailing) {
      throw error("The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'.");
    }
    return trim(converter.asString(text, ""), characters, leading, trailing);
  }

  static String trim(String text, String characters, boolean leading, boolean trailing) {
    int start = 0;
    int end = text.length();
    while (leading && start < end && characters.indexOf(text.charAt(start)) >= 0) {
      start++;
    }
    while (trailing && end > start && characters.indexOf(text.charAt(end - 1)) >= 0) {
      end--;
    }
    return text.substring(start, end);
  }
}
