package RenvaLin;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Base of the applicability statement clients (AS2, AS3): the sender and receiver identifiers
 * and protocol version, sent in the headers the subclass names (initHeaders: fromHeader,
 * toHeader, versionHeader), the message built around an EDI payload (buildMessage) and read back
 * (readMessage), a log file of the message headers, and the connection settings of the
 * transport the subclass uses.
 */
public abstract class AsMessageBase {
	protected final MessageProcessor processor;
	protected final Object context;
	protected int defaultTimeout = 60;
	protected String fromHeader = "From";
	protected String toHeader = "To";
	protected String versionHeader = "Version";
	private String protocolVersion = "1.0";
	private String from = "";
	private String to = "";
	private String logFile = "";
	private boolean logDebug = false;
	private String logOptions = "All";
	private boolean idle = true;

	protected AsMessageBase(MessageProcessor processor, Object context) {
		this.processor = processor == null ? new MessageProcessor() : processor;
		this.context = context;
		initHeaders();
	}

	/** Puts the identifiers and version into the message headers under the subclass's header names. */
	protected void initHeaders() {
		processor.setHeader(versionHeader, protocolVersion);
		processor.setHeader(fromHeader, from.length() == 0 ? "" : MessageProcessor.quote(from));
		processor.setHeader(toHeader, to.length() == 0 ? "" : MessageProcessor.quote(to));
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String version) {
		this.protocolVersion = version == null ? "" : version;
		processor.setHeader(versionHeader, protocolVersion);
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String value) {
		this.from = value == null ? "" : value;
		processor.setHeader(fromHeader, from.length() == 0 ? "" : MessageProcessor.quote(from));
	}

	public String getTo() {
		return to;
	}

	public void setTo(String value) {
		this.to = value == null ? "" : value;
		processor.setHeader(toHeader, to.length() == 0 ? "" : MessageProcessor.quote(to));
	}

	/** A file the headers of each message built or read are appended to ("" for none). */
	public String getLogFile() {
		return logFile;
	}

	public void setLogFile(String file) {
		this.logFile = file == null ? "" : file;
	}

	public boolean isIdle() {
		return idle;
	}

	public void setIdle(boolean idle) throws CompressionException {
		this.idle = idle;
	}

	/** Reads ("Name") or sets ("Name=Value") a config setting. */
	public String config(String setting) throws CompressionException {
		return handleConfig(new OptionSet(setting));
	}

	protected String handleConfig(OptionSet setting) {
		if (setting.is("LogDebug")) {
			if (setting.isQuery()) return String.valueOf(logDebug);
			logDebug = setting.getBoolean();
		} else if (setting.is("LogOptions")) {
			if (setting.isQuery()) return logOptions;
			logOptions = setting.getValue();
		} else if (setting.is("MessageId")) {
			if (setting.isQuery()) return processor.getHeader("Message-ID");
			processor.setHeader("Message-ID", setting.getValue());
		} else {
			throw new CompressionException(201, "Unknown config setting '" + setting.getName() + "'.");
		}
		return "";
	}

	/** Clears the identifiers and headers. */
	public void reset() {
		processor.clear();
		from = "";
		to = "";
		logFile = "";
		protocolVersion = "1.0";
		initHeaders();
	}

	/** The message around a payload; the sender and the receiver must be set. */
	public byte[] buildMessage(byte[] payload, String contentType, String filename) throws CompressionException {
		if (from.length() == 0 || to.length() == 0)
			throw new CompressionException(203, "The " + fromHeader + " and " + toHeader + " identifiers must be set.");
		processor.setHeader("Message-ID", "");
		processor.setHeader("Date", "");
		initHeaders();
		byte[] message = processor.build(payload, contentType, filename);
		log("Sent", message);
		return message;
	}

	/**
	 * Reads a received message: takes its sender, receiver and version and tells onMessageData
	 * of the payload (by the file name of the entity, else its content type).
	 */
	public void readMessage(byte[] message) throws CompressionException {
		processor.read(message);
		String version = processor.getHeader(versionHeader);
		if (version.length() == 0)
			throw new CompressionException(204, "The message has no " + versionHeader + " header.");
		protocolVersion = version;
		from = processor.getHeader(fromHeader);
		to = processor.getHeader(toHeader);
		log("Received", message);
		MessagePart part = processor.getPart();
		onMessageData(part.getFilename().length() > 0 ? part.getFilename() : part.getMimeType(), processor.getPayload());
	}

	public String getMessageId() {
		return processor.getHeader("Message-ID");
	}

	public byte[] getPayload() throws CompressionException {
		return processor.getPayload();
	}

	private void log(String what, byte[] message) {
		onLog(2, what + " message " + getMessageId() + " from " + from + " to " + to);
		if (logFile.length() == 0)
			return;
		int end = new String(message, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n");
		try (OutputStream out = new FileOutputStream(logFile, true)) {
			out.write((what + ":\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(message, 0, end < 0 ? message.length : end + 4);
		} catch (IOException e) {
			onError(1, "The log file " + logFile + " could not be written: " + e.getMessage());
		}
	}

	public abstract void onLog(int level, String message);

	public abstract void onError(int code, String description);

	public abstract void onMessageData(String name, byte[] data);

	public abstract void connect() throws CompressionException;

	public abstract void disconnect() throws CompressionException;

	public abstract boolean isConnected();

	public abstract void setConnected(boolean connected) throws CompressionException;

	public abstract String getLocalHost();

	public abstract void setLocalHost(String value);

	public abstract String getRemoteHost();

	public abstract void setRemoteHost(String value);

	public abstract String getUrl();

	public abstract void setUrl(String value) throws CompressionException;

	public abstract int getRemotePort();

	public abstract void setRemotePort(int port) throws CompressionException;

	public abstract int getTimeout();

	public abstract void setTimeout(int timeout);

	public abstract FirewallSettings getFirewall();

	public abstract void setFirewall(FirewallSettings firewall) throws CompressionException;

	public abstract StoredCertificate getSslCert();

	public abstract void setSslCert(StoredCertificate cert) throws CompressionException;

	public abstract StoredCertificate getServerCert();

	public abstract void setServerCert(StoredCertificate cert) throws CompressionException;

	public abstract int getSecurityMode();

	public abstract void setSecurityMode(int mode) throws CompressionException;
}
