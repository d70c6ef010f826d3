/*
 * Recognises calls to connection- and session-identity functions in a parsed formula:
 * findIdentityColumn scans a Formula node's columns and returns the name of the first FunctionCall
 * that isIdentityFunction accepts, or null when the node is not a Formula or nothing matches.
 */
package RenvaLin;

class IdentityFunctions
{
	
	public static String CONNECTION_ID = "CONNECTION_ID";
	public static String CURRENT_USER = "CURRENT_USER";
	public static String DATABASE = "DATABASE";
	public static String VERSION = "VERSION";
	public static String SCOPE_IDENTITY = "SCOPE_IDENTITY";
	public static String LAST_INSERT_ID = "LAST_INSERT_ID";
	public static String USER = "USER";
	
	public static String findIdentityColumn(Node node) {
		if (node instanceof Formula) {
			for (Column col : node.getColumns()) {
				if (col instanceof FunctionCall && isIdentityFunction(col.getName())) {
					return col.getName();
				}
			}
		}
		return null;
	}
	
	public static boolean isIdentityFunction(String columnName) {
		// Null becomes the empty string, which matches no constant, and upper-casing lets
		// "scope_identity" match SCOPE_IDENTITY.
		columnName = (columnName == null ? "" : columnName.toUpperCase());
		return       columnName.equals(CONNECTION_ID)
		          || columnName.equals(CURRENT_USER)
		          || columnName.equals(DATABASE)
		          || columnName.equals(VERSION)
		          || columnName.equals(SCOPE_IDENTITY)
		          || columnName.equals(LAST_INSERT_ID)
		          || columnName.equals(USER);
	}
}
