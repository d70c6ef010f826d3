package RenvaLin;

/**
 * Reads CSV content into records (CSV): the first line names the columns (unless the request's
 * input sets header to false, when they are col1, col2...), each further line is a record. Fields
 * are separated by the delimiter (',' unless given) and may be quoted with '"' ("" for a quote).
 */
public class CsvExporter extends AbstractExporter {
  private StringBuilder content;
  private char delimiter;
  private boolean header;

  /** delimiter: a String or Character, or null for ','. */
  public CsvExporter(Connection2 connection, Object delimiter) throws ProviderException {
    super(connection, false);
    if (delimiter != null && delimiter.toString().length() > 0) {
      this.delimiter = delimiter.toString().charAt(0);
    }
    start();
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    content = new StringBuilder();
    delimiter = ',';
    header = StringUtil.toBoolean(connection.getProperty("header"), true);
    loadOpSettings(connection);
  }

  @Override
  public void start() throws ProviderException {
  }

  @Override
  public void writeObject(Object o) {
  }

  @Override
  public void writeText(String text) {
    content.append(text);
  }

  @Override
  public void writeChars(char[] chars, int offset, int length) {
    content.append(chars, offset, length);
  }

  @Override
  public void finish() throws ProviderException {
    String[] names = null;
    int pos = 0;
    String text = content.toString();
    while (pos < text.length()) {
      java.util.List<String> fields = new java.util.ArrayList<String>();
      pos = readLine(text, pos, fields);
      if (fields.size() == 1 && fields.get(0).length() == 0) {
        continue;
      }
      if (names == null && header) {
        names = fields.toArray(new String[0]);
        continue;
      }
      options.beginScope();
      for (int i = 0; i < fields.size(); i++) {
        String name = names != null && i < names.length ? names[i] : "col" + (i + 1);
        options.setValue(elementNames.get(name) != null ? (String) elementNames.get(name) : name, fields.get(i));
      }
      options.flush();
    }
    content.setLength(0);
  }

  // reads the fields of one line (quoted fields may hold delimiters and line breaks); gives the position after it
  private int readLine(String text, int pos, java.util.List<String> fields) {
    StringBuilder field = new StringBuilder();
    boolean quoted = false;
    while (pos < text.length()) {
      char c = text.charAt(pos++);
      if (quoted) {
        if (c == '"') {
          if (pos < text.length() && text.charAt(pos) == '"') {
            field.append('"');
            pos++;
          } else {
            quoted = false;
          }
        } else {
          field.append(c);
        }
      } else if (c == '"') {
        quoted = true;
      } else if (c == delimiter) {
        fields.add(field.toString());
        field.setLength(0);
      } else if (c == '\r' || c == '\n') {
        if (c == '\r' && pos < text.length() && text.charAt(pos) == '\n') {
          pos++;
        }
        break;
      } else {
        field.append(c);
      }
    }
    fields.add(field.toString());
    return pos;
  }
}
