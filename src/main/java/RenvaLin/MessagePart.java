package RenvaLin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * One MIME body part: its content type and charset, file and display names, disposition and
 * content stream. writeTo renders the part (headers, blank line, body in base64 or
 * quoted-printable); load reads a rendered part back, decoding its transfer encoding.
 */
public class MessagePart extends BaseState {
	private String mimeType = "application/octet-stream";
	private String charset = "";
	private String filename = "";
	private String displayName = "";
	private String disposition = "";
	private String contentId = "";
	private String transferEncoding = "base64";
	private InputStream inputStream;

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = StringUtil2.isEmpty(mimeType) ? "application/octet-stream" : mimeType;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset == null ? "" : charset;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename == null ? "" : filename;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName == null ? "" : displayName;
	}

	public String getDisposition() {
		return disposition;
	}

	public void setDisposition(String disposition) {
		this.disposition = disposition == null ? "" : disposition;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId == null ? "" : contentId;
	}

	/** "base64" (the default), "quoted-printable", "7bit", "8bit" or "binary". */
	public String getTransferEncoding() {
		return transferEncoding;
	}

	public void setTransferEncoding(String transferEncoding) {
		this.transferEncoding = StringUtil2.isEmpty(transferEncoding) ? "base64" : transferEncoding.trim().toLowerCase();
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	/** The MIME headers of the part, each ending in CRLF. */
	public String getHeaders() {
		StringBuffer sb = new StringBuffer();
		sb.append("Content-Type: ").append(mimeType);
		if (charset.length() > 0) sb.append("; charset=\"").append(charset).append('"');
		if (filename.length() > 0) sb.append("; name=\"").append(encodeName(fileName(filename))).append('"');
		sb.append("\r\n");
		if (disposition.length() > 0) {
			sb.append("Content-Disposition: ").append(disposition);
			if (filename.length() > 0) sb.append("; filename=\"").append(encodeName(fileName(filename))).append('"');
			sb.append("\r\n");
		}
		if (contentId.length() > 0) sb.append("Content-ID: <").append(contentId).append(">\r\n");
		sb.append("Content-Transfer-Encoding: ").append(transferEncoding).append("\r\n");
		return sb.toString();
	}

	/** Writes the headers, a blank line and the encoded content (which is read to its end). */
	public void writeTo(OutputStream out) throws IOException {
		out.write(getHeaders().getBytes("ISO-8859-1"));
		out.write(new byte[] { '\r', '\n' });
		byte[] data = inputStream == null ? new byte[0] : inputStream.readAllBytes();
		if (transferEncoding.equals("base64")) {
			out.write(Base64.getMimeEncoder(76, new byte[] { '\r', '\n' }).encode(data));
		} else if (transferEncoding.equals("quoted-printable")) {
			out.write(encodeQuotedPrintable(data));
		} else {
			out.write(data);
		}
		out.write(new byte[] { '\r', '\n' });
	}

	/**
	 * Reads a rendered part: the headers up to the first blank line set the content type,
	 * charset, names, disposition and transfer encoding; the body, decoded, becomes the content.
	 */
	public void load(byte[] part) throws CompressionException {
		int bodyStart = -1;
		int headerEnd = -1;
		for (int i = 0; i + 1 < part.length; i++) {
			if (part[i] == '\n' && part[i + 1] == '\n') { headerEnd = i; bodyStart = i + 2; break; }
			if (i + 3 < part.length && part[i] == '\r' && part[i + 1] == '\n' && part[i + 2] == '\r' && part[i + 3] == '\n') {
				headerEnd = i; bodyStart = i + 4; break;
			}
		}
		if (headerEnd < 0)
			throw new CompressionException(1, "Protocol error: the MIME part has no end of headers.");
		String headers = new String(part, 0, headerEnd, java.nio.charset.StandardCharsets.ISO_8859_1).replace("\r\n", "\n");
		headers = headers.replaceAll("\n[ \t]+", " ");
		String encoding = "7bit";
		for (String line : headers.split("\n")) {
			int colon = line.indexOf(':');
			if (colon <= 0) continue;
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if (name.equalsIgnoreCase("Content-Type")) {
				setMimeType(mainValue(value));
				setCharset(parameter(value, "charset"));
				if (parameter(value, "name").length() > 0) setFilename(parameter(value, "name"));
			} else if (name.equalsIgnoreCase("Content-Disposition")) {
				setDisposition(mainValue(value));
				if (parameter(value, "filename").length() > 0) setFilename(parameter(value, "filename"));
			} else if (name.equalsIgnoreCase("Content-ID")) {
				setContentId(value.replace("<", "").replace(">", ""));
			} else if (name.equalsIgnoreCase("Content-Transfer-Encoding")) {
				encoding = value.toLowerCase();
			}
		}
		int bodyEnd = part.length;
		// the CRLF that ends a part belongs to the delimiter after it (writeTo adds one)
		if (bodyEnd - bodyStart >= 2 && part[bodyEnd - 2] == '\r' && part[bodyEnd - 1] == '\n') bodyEnd -= 2;
		byte[] body = StringUtil2.subArray(part, bodyStart, bodyEnd - bodyStart);
		byte[] data;
		if (encoding.equals("base64")) {
			try {
				data = Base64.getMimeDecoder().decode(body);
			} catch (IllegalArgumentException e) {
				throw new CompressionException(e, 1, "Protocol error: bad base64 content.");
			}
		} else if (encoding.equals("quoted-printable")) {
			QuotedPrintableDecoder qp = new QuotedPrintableDecoder();
			data = qp.decode(body, 0, body.length);
		} else {
			data = body;
		}
		setTransferEncoding(encoding);
		setInputStream(new ByteArrayInputStream(data));
	}

	private static String fileName(String path) {
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(slash + 1);
	}

	/** The name as is when it fits Latin-1, else as a UTF-8 base64 encoded word (RFC 2047). */
	private static String encodeName(String name) {
		for (int i = 0; i < name.length(); i++) {
			if (name.charAt(i) > 0xFF)
				return "=?UTF-8?B?" + Base64.getEncoder().encodeToString(name.getBytes(java.nio.charset.StandardCharsets.UTF_8)) + "?=";
		}
		return name;
	}

	private static String mainValue(String header) {
		int semi = header.indexOf(';');
		return (semi < 0 ? header : header.substring(0, semi)).trim();
	}

	/** A parameter (name=value or name="value") of a structured header; "" when absent. */
	static String parameter(String header, String name) {
		String[] parts = header.split(";");
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase(name)) {
				String v = parts[i].substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
				return v;
			}
		}
		return "";
	}

	/** Quoted-printable (RFC 2045): lines of at most 76 characters, CRLF line breaks kept. */
	static byte[] encodeQuotedPrintable(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int lineLength = 0;
		for (int i = 0; i < data.length; i++) {
			int b = data[i] & 0xFF;
			if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
				out.write('\r'); out.write('\n'); i++; lineLength = 0;
				continue;
			}
			boolean lineEnd = i + 1 == data.length || data[i + 1] == '\r';
			boolean literal = (b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd);
			int width = literal ? 1 : 3;
			if (lineLength + width > 75) {
				out.write('='); out.write('\r'); out.write('\n'); lineLength = 0;
			}
			if (literal) {
				out.write(b);
			} else {
				out.write('=');
				out.write("0123456789ABCDEF".charAt(b >> 4));
				out.write("0123456789ABCDEF".charAt(b & 0xF));
			}
			lineLength += width;
		}
		return out.toByteArray();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
