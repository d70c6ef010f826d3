package RenvaLin;

import java.util.Hashtable;

/**
 * To store the objects in memory temporarily
 */
class ByteStore {

	private Hashtable store = new Hashtable();

	/**
	 * To store
	 * 
	 * @param fileName The file name
	 * @param obj The byte Array
	 */
	public void put(String fileName, byte[] obj) {
		store.put(fileName, obj);
	}

	/**
	 * To get the storage
	 * 
	 * @param fileName The filename
	 * @return The byte[] data
	 */
	public byte[] get(String fileName) {
		// Null is returned when no entry exists. A null file name makes the Hashtable throw a
		// NullPointerException.
		byte[] bytes = null;
		if (store.containsKey(fileName)) {
			bytes = (byte[]) store.get(fileName);
		}
		return bytes;
	}

}
