package RenvaLin;

import java.util.Vector;

/** The headers and the data of a message as they were transferred. */
public class ContentBuffer {
	/** Header lines; as text they are the lines joined with CRLF. */
	static class HeaderLines extends Vector {
		public synchronized String toString() {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < size(); i++) {
				if (i > 0) sb.append("\r\n");
				sb.append(elementAt(i));
			}
			return sb.toString();
		}
	}

	private byte[] data = new byte[0];
	private final HeaderLines headers = new HeaderLines();

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data == null ? new byte[0] : data;
	}

	public Vector getHeaders() {
		return headers;
	}

	public void setHeaders(Vector lines) {
		headers.clear();
		if (lines != null)
			headers.addAll(lines);
	}
}
