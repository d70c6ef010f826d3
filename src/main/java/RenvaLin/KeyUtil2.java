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
}
