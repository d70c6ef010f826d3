package RenvaLin;

import java.util.Vector;

/**
 * The rows of a name/value grid, in groups: a GroupRow heads each group and
 * the ValueRows after it belong to it (a table's columns, its keys...).
 */
class RowEntries {
  /** The heading row of a group. */
  static class GroupRow {
    private final String title;

    GroupRow(String title) {
      this.title = title;
    }

    public String getTitle() {
      return title;
    }

    @Override
    public String toString() {
      return title;
    }
  }

  /** A named value of the current group. */
  static class ValueRow {
    private final String name;
    private final Object value;

    ValueRow(String name, Object value) {
      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public Object getValue() {
      return value;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  private final Vector<Object> rows = new Vector<Object>();

  /** Starts a group. */
  public RowEntries addGroup(String title) {
    rows.add(new GroupRow(title));
    return this;
  }

  /** Adds a row to the current group. */
  public RowEntries add(String name, Object value) {
    rows.add(new ValueRow(name, value));
    return this;
  }

  public int size() {
    return rows.size();
  }

  /** The row at the index: a GroupRow or a ValueRow. */
  public Object get(int index) {
    return rows.get(index);
  }
}
