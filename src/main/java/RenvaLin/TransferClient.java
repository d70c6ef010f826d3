package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

/**
 * An FTP client for file transfers (the transport of AS3): the URL names the server, the
 * login and the remote folder ("ftp://user:password@host:port/inbox/"). processFile uploads a
 * local file into the folder, download reads a remote file; the host hears the connection and
 * transfer events, and a subclass may take each piece of a download (onTransfer, when
 * setNotifyTransfer is on). Transfer mode 1 is ASCII, 0 and 2 binary; security mode 3
 * (no TLS) is the only one this client speaks.
 */
public class TransferClient {
	private final Object host;
	private final Object context;
	private String url = "";
	private String localHost = "";
	private String remoteHost = "";
	private int remotePort = 21;
	private int timeout = 60;
	private int securityMode = 3;
	private int defaultMode = 0;
	private boolean overwrite = false;
	private boolean idle = true;
	private boolean maskSensitive = true;
	private boolean connected = false;
	private boolean notifyTransfer = false;
	private FirewallSettings firewall;
	private StoredCertificate sslCert;
	private StoredCertificate serverCert;
	private volatile boolean aborted;
	private volatile InputStream current;

	public TransferClient(Object host, Object context) {
		this.host = host;
		this.context = context;
	}

	private LogEventListener events() {
		return host instanceof LogEventListener ? (LogEventListener) host : null;
	}

	public Object getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	/** Sets the server and remote folder; the host, port and login are taken from the URL. */
	public void setUrl(String value) throws CompressionException {
		if (value == null || value.length() == 0) {
			url = "";
			return;
		}
		URI u;
		try {
			u = new URI(value);
		} catch (Exception e) {
			throw new CompressionException(e, 201, "Invalid URL '" + value + "'.");
		}
		if (!"ftp".equalsIgnoreCase(u.getScheme()) || u.getHost() == null)
			throw new CompressionException(201, "The URL must be ftp://host[:port]/folder/, not '" + value + "'.");
		url = value;
		remoteHost = u.getHost();
		remotePort = u.getPort() > 0 ? u.getPort() : 21;
	}

	public String getLocalHost() { return localHost; }
	public void setLocalHost(String value) { localHost = value == null ? "" : value; }
	public String getRemoteHost() { return remoteHost; }
	public void setRemoteHost(String value) { remoteHost = value == null ? "" : value; }
	public int getRemotePort() { return remotePort; }
	public int getTimeout() { return timeout; }
	public int getSecurityMode() { return securityMode; }
	public FirewallSettings getFirewall() { return firewall; }
	public void setFirewall(FirewallSettings firewall) { this.firewall = firewall; }
	public StoredCertificate getSslCert() { return sslCert; }
	public void setSslCert(StoredCertificate cert) { sslCert = cert; }
	public StoredCertificate getServerCert() { return serverCert; }
	public void setServerCert(StoredCertificate cert) { serverCert = cert; }
	public boolean isMaskSensitive() { return maskSensitive; }
	public void setMaskSensitive(boolean value) { maskSensitive = value; }
	public void setOverwrite(boolean value) { overwrite = value; }
	public void setIdle(boolean value) { idle = value; }
	public boolean isIdle() { return idle; }
	public boolean isConnected() { return connected; }
	public void setNotifyTransfer(boolean value) { notifyTransfer = value; }

	public void setRemotePort(int port) throws CompressionException {
		if (port < 1 || port > 65535)
			throw new CompressionException(202, "Invalid port " + port + ".");
		remotePort = port;
	}

	public void setTimeout(int seconds) {
		timeout = Math.max(0, seconds);
	}

	/** 0 automatic, 1 implicit TLS, 2 explicit TLS, 3 none. */
	public void setSecurityMode(int mode) throws CompressionException {
		if (mode < 0 || mode > 3)
			throw new CompressionException(202, "Invalid security mode " + mode + ".");
		securityMode = mode;
	}

	/** 0 default (binary), 1 ASCII, 2 binary. */
	public void setDefaultMode(int mode) throws CompressionException {
		if (mode < 0 || mode > 2)
			throw new CompressionException(202, "Invalid transfer mode " + mode + ".");
		defaultMode = mode;
	}

	public String handleConfig(OptionSet setting) throws CompressionException {
		if (setting.is("Overwrite")) {
			if (setting.isQuery()) return String.valueOf(overwrite);
			overwrite = setting.getBoolean();
		} else if (setting.is("TransferMode")) {
			if (setting.isQuery()) return String.valueOf(defaultMode);
			setDefaultMode(setting.getInt());
		} else if (setting.is("SSLStartMode")) {
			if (setting.isQuery()) return String.valueOf(securityMode);
			setSecurityMode(setting.getInt());
		} else if (setting.is("RemotePort")) {
			if (setting.isQuery()) return String.valueOf(remotePort);
			setRemotePort(setting.getInt());
		} else {
			throw new CompressionException(201, "Unknown config setting '" + setting.getName() + "'.");
		}
		return "";
	}

	/** Logs in and lists the remote folder, which must exist. */
	public void connect() throws CompressionException {
		check();
		try (InputStream in = open(folderUrl(), false).getInputStream()) {
			in.readAllBytes();
		} catch (IOException e) {
			fail(e, "Could not connect to " + display(url));
		}
		connected = true;
		if (events() != null)
			events().onConnectionStatus("Connected", 0, "Connected to " + remoteHost + ":" + remotePort);
	}

	public void disconnect() throws CompressionException {
		if (connected && events() != null)
			events().onConnectionStatus("Disconnected", 0, "Disconnected from " + remoteHost);
		connected = false;
	}

	public void setConnected(boolean value) throws CompressionException {
		if (value && !connected)
			connect();
		else if (!value && connected)
			disconnect();
	}

	/** Uploads a local file into the remote folder under its own name. */
	public void processFile(String path) throws CompressionException {
		check();
		java.io.File file = new java.io.File(path);
		if (!file.isFile())
			throw new CompressionException(205, "The file " + path + " does not exist.");
		String target = folderUrl() + file.getName();
		if (!overwrite && exists(target))
			throw new CompressionException(206, "The remote file " + file.getName() + " exists and Overwrite is off.");
		aborted = false;
		idle = false;
		LogEventListener ev = events();
		if (ev != null) {
			ev.onStartTransfer(0);
			ev.onLog(2, "STOR " + display(target));
		}
		long total = file.length();
		long sent = 0;
		try (InputStream in = new FileInputStream(file); OutputStream out = open(target + typeSuffix(), true).getOutputStream()) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				if (aborted)
					throw new CompressionException(207, "The transfer was aborted.");
				out.write(buf, 0, n);
				sent += n;
				if (ev != null)
					ev.onTransfer(0, sent, total == 0 ? 100 : (int) (sent * 100 / total), null);
			}
		} catch (IOException e) {
			fail(e, "Could not upload " + file.getName());
		} finally {
			idle = true;
		}
		if (ev != null) {
			ev.onEndTransfer(0);
			ev.onFileInfo(file.getName(), target, false, total, "uploaded");
		}
	}

	/** Reads a remote file of the folder; each piece goes to onTransfer when notifying. */
	public byte[] download(String remoteName) throws CompressionException {
		check();
		aborted = false;
		idle = false;
		LogEventListener ev = events();
		if (ev != null)
			ev.onStartTransfer(1);
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		try (InputStream in = open(folderUrl() + remoteName + typeSuffix(), false).getInputStream()) {
			current = in;
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				if (aborted)
					throw new CompressionException(207, "The transfer was aborted.");
				byte[] piece = java.util.Arrays.copyOf(buf, n);
				if (notifyTransfer)
					onTransfer(piece, remoteName, all.size(), n);
				all.write(piece, 0, n);
				if (ev != null)
					ev.onTransfer(1, all.size(), -1, piece);
			}
		} catch (IOException e) {
			if (aborted)
				throw new CompressionException(207, "The transfer was aborted.");
			fail(e, "Could not download " + remoteName);
		} finally {
			current = null;
			idle = true;
		}
		if (ev != null)
			ev.onEndTransfer(1);
		return all.toByteArray();
	}

	/** A piece of a download: the bytes, the remote name, their offset, their length. */
	protected void onTransfer(byte[] buffer, String name, long offset, int length) {
	}

	/** Stops the transfer in progress. */
	public void abort() {
		aborted = true;
		InputStream in = current;
		if (in != null) {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void check() throws CompressionException {
		if (url.length() == 0)
			throw new CompressionException(102, "No URL was given.");
		if (securityMode != 3)
			throw new CompressionException(301, "TLS (security mode " + securityMode + ") is not supported; use security mode 3.");
	}

	private String folderUrl() {
		String base = url;
		int semi = base.indexOf(';');
		if (semi >= 0)
			base = base.substring(0, semi);
		if (!base.endsWith("/"))
			base = base.substring(0, base.lastIndexOf('/') + 1);
		return base;
	}

	private String typeSuffix() {
		return defaultMode == 1 ? ";type=a" : ";type=i";
	}

	private boolean exists(String target) {
		try (InputStream in = open(target + typeSuffix(), false).getInputStream()) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private URLConnection open(String target, boolean output) throws IOException {
		URL u = new URL(target);
		java.net.Proxy proxy = firewall == null ? null : firewall.toProxy();
		URLConnection c = proxy == null ? u.openConnection() : u.openConnection(proxy);
		c.setConnectTimeout(timeout * 1000);
		c.setReadTimeout(timeout * 1000);
		c.setDoOutput(output);
		c.setDoInput(!output);
		return c;
	}

	private void fail(IOException e, String what) throws CompressionException {
		String message = what + ": " + e.getMessage();
		if (maskSensitive)
			message = message.replaceAll("//[^/@]*@", "//***@");
		if (events() != null)
			events().onError(208, message);
		throw new CompressionException(e, 208, message);
	}

	private String display(String target) {
		return maskSensitive ? target.replaceAll("//[^/@]*@", "//***@") : target;
	}
}
