package RenvaLin;

/**
 * Hears the items (files, sheets) found while a source is scanned: accept decides whether an item is
 * taken, appendLine receives the text lines of the taken items.
 */
interface TextListener {
	/**
	 * @param bytes  the content of the item
	 * @param path   the folder the item was found in
	 * @param name   the name of the item
	 * @param ext    the extension of the item
	 * @param accept accept[0] is set to true when the item is taken
	 */
	void accept(byte bytes[], String path, String name, String ext, boolean accept[]);

	void appendLine(String line);
}
