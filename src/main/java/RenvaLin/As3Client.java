/*
 * Client for AS3 messaging that passes most connection, host, URL, port, timeout, firewall and
 * certificate calls to one TransferClient held in settings, which is created with this object as
 * its host. Transport events come back through the callbacks below and reach a LogEventListener
 * only when the events object given to the constructor implements that interface; otherwise they
 * are dropped. handleConfig answers a few options itself, hands log options to the base class and
 * sends every other option to the TransferClient. reset replaces the TransferClient, so anything
 * configured on the old one is lost.
 */
package RenvaLin;

public class As3Client extends AsMessageBase implements SslEventListener, TransferClientHost {
	/**
	 * Replaced on every reset. setTimeout, setIdle, setFirewall, getFirewall and setOverwrite
	 * check it for null, while the other delegating methods assume it is set.
	 */
	private TransferClient settings = null;
	private LogEventListener listener = null;
	private boolean initialized = false;
	/**
	 * Only stored and reported through the CalculateProcessingPercentDone option.
	 */
	private boolean calcPercentDone = false;
	private boolean logonAfterProcessing = false;

	public As3Client(Object events, Object context) {
		super(new MessageProcessor(), context);
		// The protocol version starts at 1.0, and reset restores the same value.
		setProtocolVersion("1.0");
		this.settings = new TransferClient(this, context);

		// Default mode 2, then security mode 3, then the timeout are applied in that order. An
		// exception from one call skips the calls after it and is swallowed.
		try {
			this.settings.setDefaultMode(2);
			this.settings.setSecurityMode(3);
			this.setTimeout(this.defaultTimeout);
		} catch (Exception ignored) {
		}

		// Any other kind of events object leaves listener null, which turns every forwarding
		// callback into a no-op.
		if (events instanceof LogEventListener) {
			this.listener = (LogEventListener) events;
		}

	}

	@Override
	protected String handleConfig(OptionSet setting) {
		if (setting.is("LogFilename")) {
			if (setting.isQuery()) {
				return this.getLogFile();
			} else {
				this.setLogFile(setting.getValue());
				return "";
			}
		} else if (setting.is("CalculateProcessingPercentDone")) {
			if (setting.isQuery()) {
				return "" + this.calcPercentDone;
			} else {
				this.calcPercentDone = setting.getBoolean();
				return "";
			}
		} else if (setting.is("LogonAfterProcessing")) {
			if (setting.isQuery()) {
				return this.logonAfterProcessing ? "True" : "False";
			} else {
				this.logonAfterProcessing = setting.getBoolean();
				return "";
			}
		} else if (setting.is("Timeout")) {
			// The timeout is read from and written to the TransferClient directly rather than
			// through this class's setTimeout.
			if (setting.isQuery()) {
				return "" + this.settings.getTimeout();
			} else {
				this.settings.setTimeout(setting.getInt());
				return "";
			}
		} else if (setting.is("MaskSensitive")) {
			if (setting.isQuery()) {
				return "" + this.settings.isMaskSensitive();
			} else {
				this.settings.setMaskSensitive(setting.getBoolean());
				return "";
			}
		} else if (setting.is("LogOptions")) {
			return super.handleConfig(setting);
		} else if (setting.is("LogDebug")) {
			return super.handleConfig(setting);
		} else {
			// Any option not matched above, including unknown names, is left to the TransferClient
			// to interpret.
			return this.settings.handleConfig(setting);
		}
	}

	@Override
	protected void initHeaders() {
		this.fromHeader = "AS3-From";
		this.toHeader = "AS3-To";
		this.versionHeader = "AS3-Version";
		super.initHeaders();
	}

	/**
	 * This method and the two after it are AS3-named aliases for the base protocol version, sender
	 * and recipient setters.
	 */
	public void setAs3Version(String value) {
		this.setProtocolVersion(value);
	}

	public void setAs3From(String value) {
		this.setFrom(value);
	}

	public void setAs3To(String value) {
		this.setTo(value);
	}

	@Override
	public void onConnectionStatus(String event, int code, String description) {
		if (this.listener != null) {
			this.listener.onConnectionStatus(event, code, description);
		}

	}

	@Override
	public void onError(int code, String description) {
		if (this.listener != null) {
			this.listener.onError(code, description);
		}

	}

	public void processFile(String path) throws CompressionException {
		this.settings.processFile(path);
	}

	@Override
	public void reset() {
		// The base reset runs first. The protocol version then returns to 1.0, and a new
		// TransferClient is built with the constructor's defaults, so hosts, URL, certificates,
		// firewall and options set on the previous one are not carried over.
		super.reset();
		this.setProtocolVersion("1.0");
		this.initialized = false;
		this.settings = new TransferClient(this, this.context);

		try {
			this.settings.setDefaultMode(2);
			this.settings.setSecurityMode(3);
			this.setTimeout(this.defaultTimeout);
		} catch (Exception ignored) {
		}

	}

	@Override
	public void connect() throws CompressionException {
		this.settings.connect();
	}

	@Override
	public void disconnect() throws CompressionException {
		this.settings.disconnect();
	}

	@Override
	public boolean isConnected() {
		return this.settings.isConnected();
	}

	@Override
	public void setConnected(boolean connected) throws CompressionException {
		this.settings.setConnected(connected);
	}

	@Override
	public String getLocalHost() {
		return this.settings.getLocalHost();
	}

	@Override
	public void setLocalHost(String value) {
		this.settings.setLocalHost(value);
	}

	@Override
	public String getRemoteHost() {
		return this.settings.getRemoteHost();
	}

	@Override
	public void setRemoteHost(String value) {
		this.settings.setRemoteHost(value);
	}

	@Override
	public String getUrl() {
		return this.settings.getUrl();
	}

	@Override
	public void setUrl(String value) throws CompressionException {
		this.settings.setUrl(value);
	}

	@Override
	public int getRemotePort() {
		return this.settings.getRemotePort();
	}

	@Override
	public void setRemotePort(int port) throws CompressionException {
		this.settings.setRemotePort(port);
	}

	@Override
	public int getTimeout() {
		return this.settings.getTimeout();
	}

	@Override
	public void setTimeout(int timeout) {
		// The null check turns the call into a no-op while no TransferClient exists.
		if (this.settings != null) {
			this.settings.setTimeout(timeout);
		}

	}

	@Override
	public void setIdle(boolean idle) throws CompressionException {
		// The idle state is kept in the base class and copied to the TransferClient when one
		// exists.
		super.setIdle(idle);
		if (this.settings != null) {
			this.settings.setIdle(idle);
		}

	}

	@Override
	public void onFileInfo(String name, String value, boolean flag, long size, String info) {
		if (this.listener != null) {
			this.listener.onFileInfo(name, value, flag, size, info);
		}

	}

	@Override
	public void onStartTransfer(int direction) {
		if (this.listener != null) {
			this.listener.onStartTransfer(direction);
		}

	}

	@Override
	public void onLog(int level, String message) {
		if (this.listener != null) {
			this.listener.onLog(level, message);
		}

	}

	@Override
	public void onEndTransfer(int direction) {
		if (this.listener != null) {
			this.listener.onEndTransfer(direction);
		}

	}

	@Override
	public void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] data) {
		if (this.listener != null) {
			this.listener.onTransfer(direction, bytesTransferred, percentDone, data);
		}

	}

	@Override
	public void onSslStatus(String message) {
		if (this.listener != null) {
			this.listener.onSslStatus(message);
		}

	}

	@Override
	public void onSslServerAuthentication(byte[] certificate, String subject, String issuer, String status,
			boolean[] accept) {
		// accept is passed through as the same array, so whatever the listener writes into it
		// reaches the caller; with no listener it stays as received.
		if (this.listener != null) {
			this.listener.onSslServerAuthentication(certificate, subject, issuer, status, accept);
		}

	}

	@Override
	public void onMessageData(String name, byte[] data) {
		if (this.listener != null) {
			this.listener.onMessageData(name, data);
		}

	}

	@Override
	public void setFirewall(FirewallSettings firewall) throws CompressionException {
		if (this.settings != null) {
			this.settings.setFirewall(firewall);
		}

	}

	@Override
	public FirewallSettings getFirewall() {
		// Returns null instead of failing when no TransferClient exists.
		return this.settings != null ? this.settings.getFirewall() : null;
	}

	public void setOverwrite(boolean overwrite) throws CompressionException {
		if (this.settings != null) {
			this.settings.setOverwrite(overwrite);
		}

	}

	@Override
	public void setSslCert(StoredCertificate cert) throws CompressionException {
		// The certificate and security-mode accessors from here on have no null guard and depend
		// on settings being set.
		this.settings.setSslCert(cert);
	}

	@Override
	public StoredCertificate getSslCert() {
		return this.settings.getSslCert();
	}

	@Override
	public void setServerCert(StoredCertificate cert) throws CompressionException {
		this.settings.setServerCert(cert);
	}

	@Override
	public StoredCertificate getServerCert() {
		return this.settings.getServerCert();
	}

	@Override
	public int getSecurityMode() {
		return this.settings.getSecurityMode();
	}

	@Override
	public void setSecurityMode(int mode) throws CompressionException {
		this.settings.setSecurityMode(mode);
	}
}
