package RenvaLin;

/**
 * An object shown in the catalog tree (a table, column or constraint).
 */
abstract class BaseDescriptor {
  /** The text the tree shows for it. */
  public abstract String getDisplayName();
}
