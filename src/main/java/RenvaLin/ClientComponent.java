package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Base of the B2B client components (the AS4 client): sign-in settings, config settings by name
 * (config, handleAttribute), and the reading of a response: its headers (applyResponseHeaders;
 * a status line sets the status), its body (readResponse from responseStream) and its parts
 * (processResponse: a multipart/related body is split; an XML part holding an ebMS Messaging
 * header is read as the message, other parts are payloads). What is read goes to the event
 * methods, which subclasses override (onAttribute per header, onTextAttribute per message value,
 * onError per ebMS error, onBinaryRecord per payload, onStatus at the end), and is kept as
 * records that openCursor goes over.
 */
public class ClientComponent {
	protected final String componentName;
	protected final Object owner;
	protected final Object context;
	protected DataCursor cursor;
	protected InputStream responseStream;
	private int authScheme = 0;
	private String user = "";
	private String password = "";
	private int status = 0;
	private final Vector<String[]> headers = new Vector<String[]>();
	private byte[] responseData = new byte[0];
	private String messageXml = "";
	private final Vector<AttributeReader> records = new Vector<AttributeReader>();
	private final Vector<byte[]> recordData = new Vector<byte[]>();
	private boolean running;

	public ClientComponent(String name, Object owner, Object context) {
		this.componentName = name;
		this.owner = owner;
		this.context = context;
	}

	/** Reads ("Name") or sets ("Name=Value") a config setting. */
	public String config(String setting) throws CompressionException {
		return handleAttribute(new OptionSet(setting));
	}

	protected String handleAttribute(OptionSet option) throws CompressionException {
		if (option.is("StatusCode") && option.isQuery()) {
			return String.valueOf(status);
		} else if (option.is("ComponentName") && option.isQuery()) {
			return componentName;
		}
		throw new CompressionException(201, "Unknown config setting '" + option.getName() + "'.");
	}

	/** 0 BASIC, 1 DIGEST, 2 PROPRIETARY, 3 NONE, 4 NTLM, 5 NEGOTIATE, 6 OAUTH, 7 CLIENT CERTIFICATE. */
	public int getAuthScheme() {
		return authScheme;
	}

	public void setAuthScheme(int scheme) throws CompressionException {
		if (scheme < 0 || scheme > 7)
			throw new CompressionException(202, "Invalid AuthScheme " + scheme + ".");
		this.authScheme = scheme;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user == null ? "" : user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password == null ? "" : password;
	}

	public int getStatus() {
		return status;
	}

	/** The headers of the last response, as name/value pairs. */
	public Vector<String[]> getResponseHeaders() {
		return headers;
	}

	private String header(String name) {
		for (String[] h : headers)
			if (h[0].equalsIgnoreCase(name))
				return h[1];
		return "";
	}

	/** A line of a stream (up to LF, without CR LF); "" at the end of the stream. */
	protected String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) >= 0 && b != '\n')
			line.write(b);
		String s = line.toString(StandardCharsets.ISO_8859_1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/** Takes the response headers ("Name: value" lines, an optional HTTP status line first). */
	protected void applyResponseHeaders(String text) {
		headers.clear();
		status = 200;
		String[] lines = (text == null ? "" : text).replaceAll("\r\n[ \t]+", " ").split("\r?\n");
		for (String line : lines) {
			if (line.startsWith("HTTP/")) {
				String[] p = line.split(" ", 3);
				status = p.length > 1 ? StringUtil.toInt(p[1], 0) : 0;
				continue;
			}
			int colon = line.indexOf(':');
			if (colon > 0) {
				String name = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				headers.add(new String[] { name, value });
				onAttribute(name, value);
			}
		}
	}

	/** Starts reading a response: forgets the last one. */
	protected void prepareResponse() {
		onStart();
		records.clear();
		recordData.clear();
		responseData = new byte[0];
		messageXml = "";
	}

	/** Reads the body from responseStream (up to Content-Length when given). */
	protected void readResponse() {
		if (responseStream == null)
			throw new CompressionException(213, "There is no response to read.");
		try {
			long length = StringUtil.parseLong(header("Content-Length"), -1);
			responseData = length >= 0 ? responseStream.readNBytes((int) length) : responseStream.readAllBytes();
		} catch (IOException e) {
			throw new CompressionException(e, 213, "The response could not be read: " + e.getMessage());
		}
		onProgress(100);
	}

	protected byte[] getResponseData() {
		return responseData;
	}

	/** The ebMS Messaging header element of the last response's message document; "" without one. */
	protected String getMessageHeaders() {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<([A-Za-z_][\\w.-]*:)?Messaging[\\s>/]").matcher(messageXml);
		if (!m.find())
			return "";
		String end = "</" + (m.group(1) == null ? "" : m.group(1)) + "Messaging>";
		int stop = messageXml.indexOf(end, m.start());
		return stop < 0 ? messageXml.substring(m.start()) : messageXml.substring(m.start(), stop + end.length());
	}

	/** Reads the parts of a response body and reports them (see the class comment). */
	protected void processResponse(byte[] data) {
		for (int i = 0; i < headers.size(); i++)
			record("header", headers.get(i)[0], headers.get(i)[1], null);
		String type = header("Content-Type");
		String boundary = MessagePart.parameter(type, "boundary");
		if (type.toLowerCase().startsWith("multipart/") && boundary.length() > 0) {
			Vector<byte[]> parts = split(data, boundary);
			for (int i = 0; i < parts.size(); i++) {
				MessagePart part = new MessagePart();
				part.load(parts.get(i));
				byte[] body;
				try {
					body = part.getInputStream().readAllBytes();
				} catch (IOException e) {
					throw new CompressionException(e, 213, e.getMessage());
				}
				part(part.getMimeType(), part.getContentId(), part.getFilename(), body, i);
			}
		} else {
			part(type.length() == 0 ? "application/octet-stream" : type.split(";")[0].trim(), "", "", data, 0);
		}
		onStatus(status);
		onStop();
	}

	private void part(String contentType, String contentId, String filename, byte[] body, int index) {
		String text = new String(body, StandardCharsets.UTF_8);
		if (contentType.toLowerCase().contains("xml") && messageXml.length() == 0 && text.contains("Messaging")) {
			messageXml = text;
			AttributeReader message = record("message", "", "", null);
			As4Config reader = new As4Config(new PropertyWriter() {
				public void putString(String name, String value) {
					message.set(name, value);
					onTextAttribute(name, value);
				}

				public void putInt(int code, String value) {
					message.add("error", value);
					onError(code, value);
				}

				public void putBytes(String a, String b, String c, byte[] d) {
				}

				public void putTriple(String a, String b, String c, String d) {
				}

				public void putArrays(String a, String[] b, String c, boolean[] d) {
				}
			}, this);
			reader.readMessage(text);
			return;
		}
		AttributeReader payload = record("payload", contentId, contentType, body);
		payload.set("filename", filename);
		payload.set("size", String.valueOf(body.length));
		onBinaryRecord(contentId, contentType, String.valueOf(index), body);
	}

	private AttributeReader record(String kind, String name, String value, byte[] data) {
		AttributeReader r = new AttributeReader();
		r.set("type", kind);
		if (name.length() > 0) r.set("name", name);
		if (value.length() > 0) r.set("value", value);
		records.add(r);
		recordData.add(data);
		return r;
	}

	/** The parts of a multipart body; each keeps the CRLF before the next delimiter, which MessagePart.load drops. */
	private static Vector<byte[]> split(byte[] data, String boundary) {
		Vector<byte[]> parts = new Vector<byte[]>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = -1;
		int i = 0;
		while (i + delimiter.length <= data.length) {
			boolean lineStart = i == 0 || data[i - 1] == '\n';
			if (!lineStart || !ByteBuffer2.regionEquals(data, i, delimiter, 0, delimiter.length)) {
				i++;
				continue;
			}
			if (start >= 0)
				parts.add(java.util.Arrays.copyOfRange(data, start, i));
			int after = i + delimiter.length;
			if (after + 1 < data.length && data[after] == '-' && data[after + 1] == '-')
				break;
			while (after < data.length && data[after] != '\n')
				after++;
			start = after + 1;
			i = start;
		}
		return parts;
	}

	/**
	 * A cursor over count records from offset of the last response (see CursorOptions); the
	 * response's ebMS message document, if any, is fed to the element reader given.
	 */
	protected DataCursor openCursor(XmlPushParser writer, CursorOptions options, int offset, int count) {
		if (writer != null && messageXml.length() > 0) {
			writer.reset();
			writer.feed(messageXml);
		}
		return new DataCursor(records, recordData, options, offset, count);
	}

	public boolean isRunning() {
		return running;
	}

	protected void onStart() {
		running = true;
	}

	protected void onStop() {
		running = false;
	}

	// Events; the component itself does nothing with them, subclasses pass them on.

	public void onAttribute(String name, String value) {
	}

	public void onTextAttribute(String name, String value) {
	}

	public void onRecord(String name, String type, String id, String value) {
	}

	public void onBinaryRecord(String name, String type, String id, byte[] data) {
	}

	public void onWarning(int code, String message) {
	}

	public void onInfo(int code, String message) {
	}

	public void onProgress(int percent) {
	}

	public void onError(int code, String message) {
	}

	public void onFieldDetail(String name, String type, String value, String format, String description, boolean required) {
	}

	public void onStatus(int status) {
	}

	public void onChunk(int index, long offset, int length, byte[] data) {
	}

	public void onArrayRecord(String name, String[] values, String type, boolean[] flags) {
	}
}
