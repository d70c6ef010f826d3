package RenvaLin;

import java.util.Hashtable;

class ConnectionCache {
	private RemoteConnection connection;

	private Hashtable cache;

	public void setConnection(RemoteConnection connection) {
		this.connection = connection;
	}

	public RemoteConnection getConnection() {
		return this.connection;
	}

	public void evict(String file) {
		if (!StringUtil.isEmpty(file) && this.cache != null)
			cache.remove(file);

	}

}
