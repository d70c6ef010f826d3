package RenvaLin;

/**
 * Reads a text that carries events. A line that starts with the prefix (Prefix, "#" when empty)
 * is an event: its name, then its arguments separated by tabs, as in "#Sql\tSELECT 1" or
 * "#Attribute\tId\tstring\tAccounts\tThe key". The engine reports each event to its handler
 * and returns the other lines. An unknown event name fails in mode 0 and is kept as text in
 * mode 1; tagged values with a severity below Level are not reported. Text is read when
 * process is given no text; Active is true while a text is read.
 */
public class TextEngine {
  public boolean suppressEvents = false;

  private final EventHandler handler;
  private final Object source;
  private boolean active;
  private int mode;
  private String text = "";
  private int level;
  private String prefix = "";

  public TextEngine(EventHandler handler, Object source) {
    this.handler = handler;
    this.source = source;
  }

  public Object getSource() {
    return source;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setMode(int mode) throws DecodeException {
    if (mode != 0 && mode != 1) throw new DecodeException(2, "Invalid mode " + mode + ".");
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
  }

  public String getText() {
    return text;
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public int getLevel() {
    return level;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix == null ? "" : prefix;
  }

  public String getPrefix() {
    return prefix;
  }

  public String process(String input) throws DecodeException {
    String marker = prefix.length() == 0 ? "#" : prefix;
    String[] lines = (input == null ? text : input).split("\r\n|\r|\n", -1);
    StringBuilder out = new StringBuilder();
    active = true;
    try {
      for (int n = 0; n < lines.length; n++) {
        String line = lines[n];
        if (line.startsWith(marker) && fire(line.substring(marker.length()).split("\t", -1), n + 1)) continue;
        if (out.length() > 0) out.append('\n');
        out.append(line);
      }
    } finally {
      active = false;
    }
    return out.toString();
  }

  /** Reports one event; false when the name is unknown and the line is kept as text (mode 1). */
  private boolean fire(String[] a, int line) throws DecodeException {
    String name = a[0].trim();
    if (suppressEvents || handler == null) return isEvent(name, line);
    if (name.equalsIgnoreCase("TaggedValue")) {
      if (num(a, 3, line) >= level) handler.handleTaggedValue(arg(a, 1), arg(a, 2), num(a, 3, line), arg(a, 4));
    } else if (name.equalsIgnoreCase("Parameter")) handler.handleParameter(arg(a, 1), arg(a, 2), arg(a, 3));
    else if (name.equalsIgnoreCase("Reset")) handler.handleReset();
    else if (name.equalsIgnoreCase("Function")) handler.handleFunction(arg(a, 1), arg(a, 2), num(a, 3, line), arg(a, 4));
    else if (name.equalsIgnoreCase("Message")) handler.handleMessage(num(a, 1, line), arg(a, 2));
    else if (name.equalsIgnoreCase("Alias")) handler.handleAlias(arg(a, 1), arg(a, 2));
    else if (name.equalsIgnoreCase("Attribute")) handler.handleAttribute(arg(a, 1), arg(a, 2), arg(a, 3), arg(a, 4));
    else if (name.equalsIgnoreCase("InParams")) handler.handleInParams(arg(a, 1), arg(a, 2), arg(a, 3));
    else if (name.equalsIgnoreCase("Command")) handler.handleCommand(arg(a, 1), arg(a, 2), arg(a, 3));
    else if (name.equalsIgnoreCase("Sql")) handler.handleSql(arg(a, 1));
    else if (name.equalsIgnoreCase("Step")) handler.handleStep(arg(a, 1), arg(a, 2), arg(a, 3), arg(a, 4));
    else if (name.equalsIgnoreCase("Summary"))
      handler.handleSummary(num(a, 1, line), arg(a, 2), num(a, 3, line), arg(a, 4), arg(a, 5), arg(a, 6), arg(a, 7), num(a, 8, line));
    else return isEvent(name, line);
    return true;
  }

  private static final String[] NAMES = { "TaggedValue", "Parameter", "Reset", "Function", "Message", "Alias",
      "Attribute", "InParams", "Command", "Sql", "Step", "Summary" };

  private boolean isEvent(String name, int line) throws DecodeException {
    for (String n : NAMES) if (n.equalsIgnoreCase(name)) return true;
    if (mode == 0) throw new DecodeException(1, "Line " + line + ": unknown event \"" + name + "\".");
    return false;
  }

  private static String arg(String[] a, int i) {
    return i < a.length ? a[i] : "";
  }

  private static int num(String[] a, int i, int line) throws DecodeException {
    String v = arg(a, i).trim();
    if (v.length() == 0) return 0;
    try {
      return Integer.parseInt(v);
    } catch (NumberFormatException e) {
      throw new DecodeException(1, "Line " + line + ": \"" + v + "\" is not a number.");
    }
  }
}
