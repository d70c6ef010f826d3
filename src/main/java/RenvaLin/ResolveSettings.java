package RenvaLin;

/**
 * How the items of an ItemList are resolved.
 */
public class ResolveSettings {
  private final ItemComparator comparator;

  public ResolveSettings(ItemComparator comparator) {
    this.comparator = comparator;
  }

  /** Orders the combinable items before they are merged. */
  public ItemComparator getComparator() {
    return comparator;
  }
}
