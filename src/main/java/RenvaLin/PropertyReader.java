package RenvaLin;

/**
 * Reads the pairs of a property list such as SSOProperties: "Name=value;Name2='a;b'", separated by
 * ';', a value in single or double quotes (a doubled quote inside stands for one) keeping ';' and '='.
 */
public class PropertyReader {
  private final String text;
  private int pos;

  public PropertyReader(String text) {
    this.text = text == null ? "" : text;
  }

  /** The next pair, or null at the end; a name without '=' has the value "". */
  public PropertyEntry next() throws ProviderException {
    while (pos < text.length() && (text.charAt(pos) == ';' || Character.isWhitespace(text.charAt(pos)))) {
      pos++;
    }
    if (pos >= text.length()) {
      return null;
    }
    int start = pos;
    while (pos < text.length() && text.charAt(pos) != '=' && text.charAt(pos) != ';') {
      pos++;
    }
    String name = text.substring(start, pos).trim();
    if (pos >= text.length() || text.charAt(pos) == ';') {
      return new PropertyEntry(name, "");
    }
    pos++;
    while (pos < text.length() && text.charAt(pos) == ' ') {
      pos++;
    }
    StringBuilder value = new StringBuilder();
    if (pos < text.length() && (text.charAt(pos) == '\'' || text.charAt(pos) == '"')) {
      char quote = text.charAt(pos++);
      while (true) {
        if (pos >= text.length()) {
          throw new ProviderException("PropertyList", "The value of " + name + " has no closing quote.");
        }
        char c = text.charAt(pos++);
        if (c == quote) {
          if (pos < text.length() && text.charAt(pos) == quote) {
            value.append(quote);
            pos++;
            continue;
          }
          break;
        }
        value.append(c);
      }
    } else {
      while (pos < text.length() && text.charAt(pos) != ';') {
        value.append(text.charAt(pos++));
      }
    }
    return new PropertyEntry(name, value.toString().trim());
  }
}
