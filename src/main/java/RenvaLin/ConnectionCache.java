/*
 * Holds a JdbcProvider and a Hashtable keyed by file name. evict removes one entry and does
 * nothing for an empty name or while the table is null.
 */
package RenvaLin;

import java.util.Hashtable;

class ConnectionCache {
	private JdbcProvider connection;

	private Hashtable cache;

	public void setConnection(JdbcProvider connection) {
		this.connection = connection;
	}

	public JdbcProvider getConnection() {
		return this.connection;
	}

	public void evict(String file) {
		if (!StringUtil.isEmpty(file) && this.cache != null)
			cache.remove(file);

	}

}
