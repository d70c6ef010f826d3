package RenvaLin;

import java.util.HashMap;
import java.util.Vector;

/**
 * The values of one row, in column order, with the position of each column by
 * (lower-case) name.
 */
public class RowData {
  private final boolean changed;
  private final HashMap columnIndex;
  private final Vector values;
  private final Object tag;

  public RowData(boolean changed, HashMap columnIndex, Vector values, Object tag) {
    this.changed = changed;
    this.columnIndex = columnIndex == null ? new HashMap() : columnIndex;
    this.values = values == null ? new Vector() : values;
    this.tag = tag;
  }

  /** Whether the row was changed since it was read. */
  public boolean isChanged() {
    return changed;
  }

  /** What the row was made for, as its maker gave it. */
  public Object getTag() {
    return tag;
  }

  public HashMap getColumnIndex() {
    return columnIndex;
  }

  public Vector getValues() {
    return values;
  }

  /** The value at the column position, or null when the row has none there. */
  public Object getValue(int index) {
    return index >= 0 && index < values.size() ? values.get(index) : null;
  }

  /**
   * The value at the column position as text (a number without exponent), or null. The row is -1
   * (this row): a RowData holds one row.
   */
  public String getStringValue(int row, int index) {
    Object v = getValue(index);
    if (v == null) {
      return null;
    }
    if (v instanceof java.math.BigDecimal) {
      return ((java.math.BigDecimal) v).toPlainString();
    }
    if (v instanceof Double || v instanceof Float) {
      return java.math.BigDecimal.valueOf(((Number) v).doubleValue()).toPlainString();
    }
    return v.toString();
  }

  /** The value of the named column (names compared ignoring case), or null. */
  public Object getValue(String name) {
    Object index = columnIndex.get(name.toLowerCase());
    return index instanceof Integer ? getValue(((Integer) index).intValue()) : null;
  }
}
