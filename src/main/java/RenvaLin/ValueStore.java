package RenvaLin;

/**
 * Base interface for a value store
 */
interface ValueStore
{
	/**
	 * Inserts an item into the value store
	 */
	void add( CellRowList row ) throws Exception;

	/**
	 * Removes an item from the value store
	 */
	void remove( CellRowList element ) throws Exception;

	/**
	 * Returns the current element
	 */
	CellRowList current();

	/**
	 * Returns the number of values currently in the store
	 */
	int size();

	/**
	 * Clears all values from the store
	 */
	void clear();
}
