package RenvaLin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Builds and reads the MIME message of an applicability statement transfer (AS2, AS3): the
 * message headers (such as AS3-From, AS3-To, AS3-Version, Message-ID, Date, MIME-Version) and
 * one entity, the payload with its content headers. Identifiers with blanks or specials are
 * sent in double quotes (RFC 4130 / 4823) and read without them.
 */
public class MessageProcessor {
	private final Vector<String[]> headers = new Vector<String[]>();
	private MessagePart part;

	public void clear() {
		headers.clear();
		part = null;
	}

	/** Sets a message header; an empty value removes it. */
	public void setHeader(String name, String value) {
		for (int i = 0; i < headers.size(); i++) {
			if (headers.get(i)[0].equalsIgnoreCase(name)) {
				headers.remove(i);
				break;
			}
		}
		if (value != null && value.length() > 0)
			headers.add(new String[] { name, value });
	}

	/** A message header, "" when absent (quotes around an identifier removed). */
	public String getHeader(String name) {
		for (String[] h : headers)
			if (h[0].equalsIgnoreCase(name))
				return unquote(h[1]);
		return "";
	}

	public Vector<String[]> getHeaders() {
		return headers;
	}

	/** The entity of the last message built or read. */
	public MessagePart getPart() {
		return part;
	}

	/** Quotes an identifier that holds characters outside RFC 822 atoms. */
	public static String quote(String id) {
		if (id.matches("[A-Za-z0-9!#$%&'*+\\-/=?^_`{|}~]+"))
			return id;
		return "\"" + id.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String unquote(String v) {
		v = v.trim();
		if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\""))
			return v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
		return v;
	}

	/**
	 * The message: the headers set (with a Message-ID and a Date when they are not set), then
	 * the payload entity in binary transfer encoding.
	 */
	public byte[] build(byte[] payload, String contentType, String filename) throws CompressionException {
		if (getHeader("Message-ID").length() == 0)
			setHeader("Message-ID", "<" + IdGenerator.newId() + "@" + hostName() + ">");
		if (getHeader("Date").length() == 0) {
			SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			setHeader("Date", f.format(new Date()));
		}
		setHeader("MIME-Version", "1.0");
		part = new MessagePart();
		part.setMimeType(contentType);
		part.setTransferEncoding("binary");
		if (filename != null && filename.length() > 0) {
			part.setDisposition("attachment");
			part.setFilename(filename);
		}
		part.setInputStream(new java.io.ByteArrayInputStream(payload == null ? new byte[0] : payload));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			for (String[] h : headers)
				out.write((h[0] + ": " + h[1] + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
			part.writeTo(out);
		} catch (IOException e) {
			throw new CompressionException(e, 1, "The message could not be written: " + e.getMessage());
		}
		part.setInputStream(new java.io.ByteArrayInputStream(payload == null ? new byte[0] : payload));
		return out.toByteArray();
	}

	/** Reads a message: its headers (getHeader) and its entity (getPart, getPayload). */
	public void read(byte[] message) throws CompressionException {
		clear();
		int end = -1;
		for (int i = 0; i + 3 < message.length; i++) {
			if (message[i] == '\r' && message[i + 1] == '\n' && message[i + 2] == '\r' && message[i + 3] == '\n') {
				end = i;
				break;
			}
		}
		if (end < 0)
			throw new CompressionException(1, "Protocol error: the message has no end of headers.");
		String head = new String(message, 0, end, StandardCharsets.ISO_8859_1).replaceAll("\r\n[ \t]+", " ");
		for (String line : head.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && !line.regionMatches(true, 0, "Content-", 0, 8))
				headers.add(new String[] { line.substring(0, colon).trim(), line.substring(colon + 1).trim() });
		}
		part = new MessagePart();
		part.load(message);
	}

	/** The payload of the last message built or read. */
	public byte[] getPayload() throws CompressionException {
		if (part == null || part.getInputStream() == null)
			return new byte[0];
		try {
			java.io.InputStream in = part.getInputStream();
			in.reset();
			byte[] b = in.readAllBytes();
			in.reset();
			return b;
		} catch (IOException e) {
			throw new CompressionException(e, 1, e.getMessage());
		}
	}

	private static String hostName() {
		try {
			return java.net.InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}
}
