package RenvaLin;

import java.util.Vector;

/**
 * A page of rows fetched at once: rows of text values by column position.
 */
class Page {
  private final int columnCount;
  private final Vector<String[]> rows = new Vector<String[]>();

  public Page(int columnCount) {
    this.columnCount = columnCount;
  }

  /** Starts a row; setValue fills it. */
  public void newRow() {
    rows.add(new String[columnCount]);
  }

  /** Sets a value of the row started last. */
  public void setValue(int column, String value) throws ProviderException {
    if (rows.isEmpty()) {
      throw new ProviderException("Page", "No row was started.");
    }
    if (column < 0 || column >= columnCount) {
      throw new ProviderException("Page", Messages.format("The column index {0} is out of range.", Integer.valueOf(column)));
    }
    rows.lastElement()[column] = value;
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return columnCount;
  }

  public String getValue(int row, int column) {
    return rows.get(row)[column];
  }
}
