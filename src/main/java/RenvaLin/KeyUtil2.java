package RenvaLin;

/**
 * Makes the keys of map aggregates from the items they are given. (KeyUtil makes crypto keys.)
 */
final class KeyUtil2 {
  private KeyUtil2() {
  }

  /** The key of an item: its value, or the values of a pair or row, as a key row. */
  public static Chainable toChainable(Item item) {
    Object v = item == null ? null : item.getValue();
    Object[] values = v instanceof Object[] ? (Object[]) v : new Object[] { v };
    return new KeyRow(values, null);
  }

  /** Makes the key of a row record again from its fields: their hex, separated by '/', "-" for an unset field. */
  public static void refresh(RowRecord row) {
    StringBuilder sb = new StringBuilder();
    byte[][] fields = row.fields();
    for (int i = 0; i < fields.length; i++) {
      if (i > 0) {
        sb.append('/');
      }
      sb.append(fields[i] == null ? "-" : StringUtil2.toHex(fields[i]));
    }
    row.key = sb.toString();
  }
}
