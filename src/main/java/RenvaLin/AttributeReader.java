package RenvaLin;

import java.util.Hashtable;
import java.util.Vector;

/**
 * An item of named attributes, the unit that operations read as input and
 * write as output rows. Names are case-insensitive and keep their first
 * spelling and order; an attribute may hold several values. A name that ends
 * in '#' (RowId#, cell#) appends a value instead of replacing them.
 */
public class AttributeReader {
  private final Vector<String> names = new Vector<String>();
  private final Hashtable<String, Vector<String>> values = new Hashtable<String, Vector<String>>();
  private boolean collected;

  public AttributeReader() {
  }

  /** A copy of the item's attributes, in row mode when rowMode is set (see setRowMode). */
  public AttributeReader(AttributeReader item, boolean rowMode) {
    for (String name : item.keys()) {
      for (int i = 0; i < item.count(name); i++) {
        add(name, item.get(name, i));
      }
    }
    setRowMode(rowMode);
  }

  private static String key(String name) {
    return name.toLowerCase();
  }

  private Vector<String> slot(String name, boolean create) {
    String k = key(name);
    Vector<String> v = values.get(k);
    if (v == null && create) {
      v = new Vector<String>();
      values.put(k, v);
      names.add(name);
    }
    return v;
  }

  /** The first value of the attribute, or null when it is not set. */
  public String get(String name) {
    return get(name, 0);
  }

  /** The value at the given index, or null when there is none. */
  public String get(String name, int index) {
    if (name == null) {
      return null;
    }
    if (name.endsWith("#")) {
      name = name.substring(0, name.length() - 1);
    }
    Vector<String> v = slot(name, false);
    if (v == null || index < 0 || index >= v.size()) {
      return null;
    }
    return v.get(index);
  }

  /** Replaces the values of the attribute with the one given; a name ending in '#' appends. */
  public void set(String name, String value) {
    if (name.endsWith("#")) {
      add(name, value);
      return;
    }
    Vector<String> v = slot(name, true);
    v.clear();
    v.add(value);
  }

  /** Sets the value at the given index, growing the attribute with nulls as needed. */
  public void set(String name, String value, int index) {
    if (name.endsWith("#")) {
      name = name.substring(0, name.length() - 1);
    }
    Vector<String> v = slot(name, true);
    if (index >= v.size()) {
      v.setSize(index + 1);
    }
    v.set(index, value);
  }

  /** Appends a value to the attribute. */
  public void add(String name, String value) {
    if (name.endsWith("#")) {
      name = name.substring(0, name.length() - 1);
    }
    slot(name, true).add(value);
  }

  /** The number of values the attribute holds. */
  public int count(String name) {
    if (name.endsWith("#")) {
      name = name.substring(0, name.length() - 1);
    }
    Vector<String> v = slot(name, false);
    return v == null ? 0 : v.size();
  }

  public int getInt(String name) {
    return StringUtil.toInt(get(name), 0);
  }

  public void remove(String name) {
    if (values.remove(key(name)) != null) {
      for (int i = 0; i < names.size(); i++) {
        if (key(names.get(i)).equals(key(name))) {
          names.remove(i);
          break;
        }
      }
    }
  }

  /** The attribute names, in the order they were first set. */
  public String[] keys() {
    return names.toArray(new String[0]);
  }

  public boolean isEmpty() {
    return names.isEmpty();
  }

  private Object source;

  /** What the item was read from (a JSON node of a response...), or null once released. */
  public Object getSource() {
    return source;
  }

  public void setSource(Object source) {
    this.source = source;
  }

  public void setCollected(boolean collected) {
    this.collected = collected;
  }

  public boolean isCollected() {
    return collected;
  }

  private boolean rowMode;
  private java.util.Map<String, Integer> columnIndex;

  /** Row mode: the item is filled as one row of values, placed by a column index (setColumnIndex, setRowValues). */
  public void setRowMode(boolean rowMode) {
    this.rowMode = rowMode;
  }

  /** The position of each column in the rows given to setRowValues. */
  public void setColumnIndex(java.util.Map<String, Integer> columnIndex) {
    this.columnIndex = columnIndex;
  }

  /** Sets each column of the column index to the value at its position in the row, in the order of the positions. */
  public void setRowValues(java.util.List<?> row) {
    if (!rowMode || columnIndex == null) {
      throw new IllegalStateException("The item is not in row mode with a column index.");
    }
    String[] cols = new String[row.size()];
    for (java.util.Map.Entry<String, Integer> e : columnIndex.entrySet()) {
      if (e.getValue() >= 0 && e.getValue() < cols.length) {
        cols[e.getValue()] = e.getKey();
      }
    }
    for (int i = 0; i < cols.length; i++) {
      if (cols[i] != null) {
        set(cols[i], row.get(i) == null ? null : row.get(i).toString());
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (String name : names) {
      if (sb.length() > 0) {
        sb.append(", ");
      }
      sb.append(name).append('=').append(slot(name, false));
    }
    return sb.toString();
  }
}
