package RenvaLin;

/**
 * Two items: the arguments of a two-argument aggregate for a row (a key and a value).
 */
class ItemPair extends Item {
  private final Item first;
  private final Item second;

  public ItemPair(Item first, Item second) {
    this.first = first;
    this.second = second;
  }

  /** The item at 0 or 1. */
  public Item get(int index) {
    if (index == 0) {
      return first;
    }
    if (index == 1) {
      return second;
    }
    throw new IndexOutOfBoundsException("An item pair has two items: " + index);
  }

  @Override
  public Object getValue() {
    return new Object[] { first == null ? null : first.getValue(), second == null ? null : second.getValue() };
  }
}
