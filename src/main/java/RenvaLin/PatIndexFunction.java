package RenvaLin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL PATINDEX(pattern, text): the 1-based position where the LIKE pattern (% any text, _ one
 * character, [abc] / [a-z] / [^abc] one of a set) first matches in the text; 0 when it does not.
 * A pattern not starting with % must match at the start, one not ending with % at the end.
 */
public class PatIndexFunction extends BaseSqlFunction {
  public PatIndexFunction() {
    super("PATINDEX", java.sql.Types.INTEGER, 2, 2);
  }

  @Override
  public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
    checkArgs(args);
    if (isNull(args[0]) || isNull(args[1])) {
      return null;
    }
    String pattern = converter.asString(args[0], "");
    String text = converter.asString(args[1], "");
    Matcher m = Pattern.compile(toRegex(pattern), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text);
    return Integer.valueOf(m.find() ? m.start(1) + 1 : 0);
  }

  /** The regular expression of a LIKE pattern; group 1 starts where the pattern's first character matches. */
  static String toRegex(String pattern) {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    boolean anchoredStart = !pattern.startsWith("%");
    boolean anchoredEnd = !pattern.endsWith("%");
    while (i < pattern.length() && pattern.charAt(i) == '%') {
      i++;
    }
    int last = pattern.length();
    while (last > i && pattern.charAt(last - 1) == '%') {
      last--;
    }
    sb.append(anchoredStart ? "^(" : "(");
    for (; i < last; i++) {
      char c = pattern.charAt(i);
      if (c == '%') {
        sb.append(".*?");
      } else if (c == '_') {
        sb.append('.');
      } else if (c == '[') {
        int close = pattern.indexOf(']', i + 1);
        if (close < 0) {
          sb.append("\\[");
        } else {
          String set = pattern.substring(i + 1, close);
          sb.append('[');
          if (set.startsWith("^")) {
            sb.append('^');
            set = set.substring(1);
          }
          for (int j = 0; j < set.length(); j++) {
            char s = set.charAt(j);
            if (s == '-' && j > 0 && j < set.length() - 1) {
              sb.append('-');
            } else {
              sb.append(Character.isLetterOrDigit(s) ? String.valueOf(s) : "\\" + s);
            }
          }
          sb.append(']');
          i = close;
        }
      } else {
        sb.append(Pattern.quote(String.valueOf(c)));
      }
    }
    sb.append(')');
    if (anchoredEnd) {
      sb.append('$');
    }
    return sb.toString();
  }
}
