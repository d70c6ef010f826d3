/*
 * Declares a package-private set of binding calls; every method except setNullable takes SQL text
 * and an int array buffer.
 */
package RenvaLin;

interface BatchBinder {
	
    void bindWithOptions(String sql, boolean isSelect, int targetType, PreparedQuery query, int[] buffer);

	void bindFlagged(String sql, boolean isSelect, PreparedQuery query, int[] buffer);
    
	void bindObject(String sql, PreparedQuery query, int[] buffer);

	void bindIndexes(String sql, int[] buffer);

	void bindNames(String sql, String[] colSuffixes, int[] buffer);
    
	void bindRange(String sql, int rowCount, int paramCount, PreparedQuery query, String[] colSuffixes, int[] buffer);
    
	void clearBindings(String sql, int[] buffer);
	
	/**
	 * The only member that returns a value; it also takes a long field value, a parameter count
	 * and a byte array of placeholders.
	 */
	int bindBytes(String sql, long fieldValue, int paramCount, byte[] placeholders, int[] buffer);

	void bindBlob(String sql, byte[] inParam, long bytesind, int[] buffer);
	
	void bindText(String sql, String text, int maxChars, int[] buffer);
	
	void resetBindings(String sql, int[] buffer);
	
	void setNullable(Object fileHelper, boolean readOnly);
}
