package RenvaLin;

/**
 * List of ListItem records
 *
 */
class ItemList2 extends RecordList2
{

	/**
	 * Gets the specific item that resides in a given position within the list
	 * 
	 * @param index
	 *            position within the list that is to be referenced
	 * @return ListItem object that is contained in the requested
	 *         position
	 */
	public ListItem2 getItem(int index) {
		// The cast fails if the stored element is not a ListItem2.
		return (ListItem2) items.get(index);
	}

}
