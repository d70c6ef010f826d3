package RenvaLin;

/**
 * An item of an ItemList, such as a condition on one column. Items of a
 * combinable kind can be merged with one another when a list is resolved.
 */
public interface ListItem {
  /** The kind of an item. */
  interface Kind {
    boolean isCombinable();
  }

  Kind getKind();

  boolean matches(Selector selector);

  /**
   * Merges this item with another of its kind: the items that stand for both
   * (empty when they exclude each other), or null when they can't be merged.
   */
  ListItem[] combineWith(ListItem other, Object state, ResolveSettings settings) throws Exception;
}
