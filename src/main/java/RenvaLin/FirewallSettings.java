package RenvaLin;

/** A firewall or proxy a connection goes through: type 0 none, 1 tunnel (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5. */
public class FirewallSettings {
	private int type;
	private String host = "";
	private int port;
	private String user = "";
	private String password = "";

	public FirewallSettings() {
	}

	public FirewallSettings(int type, String host, int port, String user, String password) {
		if (type < 0 || type > 3)
			throw new CompressionException(201, "Invalid firewall type " + type + ".");
		this.type = type;
		this.host = host == null ? "" : host;
		this.port = port > 0 ? port : (type == 1 ? 80 : 1080);
		this.user = user == null ? "" : user;
		this.password = password == null ? "" : password;
	}

	public int getType() {
		return type;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/** The java.net proxy for this firewall, null for none. */
	public java.net.Proxy toProxy() {
		if (type == 0 || host.length() == 0)
			return null;
		java.net.Proxy.Type t = type == 1 ? java.net.Proxy.Type.HTTP : java.net.Proxy.Type.SOCKS;
		return new java.net.Proxy(t, new java.net.InetSocketAddress(host, port));
	}
}
