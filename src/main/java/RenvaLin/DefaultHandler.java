/*
 * Base DefaultsProvider that reports no column default: isDefault gives false and getDefaultRows
 * gives null.
 */
package RenvaLin;

abstract class DefaultHandler implements DefaultsProvider {
	public boolean isDefault(Column column, ColumnContext context) {
		return false;
	}

	public Expression2 getDefaultRows(Column column, ColumnContext context)
			throws Exception {
		return null;
	}
}
