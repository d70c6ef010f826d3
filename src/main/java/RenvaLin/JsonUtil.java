package RenvaLin;

/** JSON text helpers: escaping a string for a JSON string literal (without the quotes). */
public final class JsonUtil {
  private JsonUtil() {
  }

  public static String escape(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length() + 8);
    escapeTo(s, sb);
    return sb.toString();
  }

  /** Appends the escaped form of s: quotes, backslashes and control characters as \ escapes. */
  public static void escapeTo(String s, StringBuffer sb) {
    if (s == null) {
      return;
    }
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        case '\b': sb.append("\\b"); break;
        case '\f': sb.append("\\f"); break;
        default:
          if (c < 0x20) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
      }
    }
  }
}
