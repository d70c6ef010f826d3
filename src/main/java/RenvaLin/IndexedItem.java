package RenvaLin;

/**
 * Base for items that carry a position; -1 means no index has been assigned yet.
 */
abstract class IndexedItem {
	// The index of the item
	protected int index = -1;

	public void setIndex(int index) {
		this.index = index;
	}
}
