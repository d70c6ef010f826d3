package RenvaLin;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Writes the rows of a cursor as text: a line of the column names, then a line per row (write
 * decides how a row is written; emit writes its values), values separated by tabs, NULL empty.
 */
abstract class BaseResultWriter {
  private final Writer out;
  private final Converter converter = new Converter();

  protected BaseResultWriter() {
    this(new StringWriter());
  }

  protected BaseResultWriter(Writer out) {
    this.out = out;
  }

  protected abstract void write(EvalRow row) throws Exception;

  /** Writes the header and the rows of the cursor, then closes it. */
  public void writeAll(EvalRow rows) throws Exception {
    ColumnInfo[] columns = rows.getColumns();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < columns.length; i++) {
      sb.append(i == 0 ? "" : "\t").append(columns[i].getName());
    }
    line(sb.toString());
    try {
      while (rows.next()) {
        write(rows);
      }
    } finally {
      rows.close();
    }
    out.flush();
  }

  /** Writes the values of the current row as a line. */
  protected void emit(EvalRow row) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < row.getColumnCount(); i++) {
      sb.append(i == 0 ? "" : "\t").append(converter.asString(row.getValue(i), ""));
    }
    line(sb.toString());
  }

  private void line(String text) throws IOException {
    out.write(text);
    out.write('\n');
  }

  /** The text written, when it is written to memory. */
  @Override
  public String toString() {
    return out instanceof StringWriter ? out.toString() : super.toString();
  }
}
