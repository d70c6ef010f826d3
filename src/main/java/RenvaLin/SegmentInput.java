package RenvaLin;

import java.io.IOException;
import java.io.Reader;

/** The text of an EDI interchange, read segment by segment. */
public class SegmentInput {
	private final String text;
	private int pos = 0;

	public SegmentInput(String text) {
		this.text = text == null ? "" : text;
	}

	public SegmentInput(Reader reader) throws IOException {
		StringBuffer sb = new StringBuffer();
		char[] buf = new char[4096];
		int n;
		while ((n = reader.read(buf)) > 0)
			sb.append(buf, 0, n);
		this.text = sb.toString();
	}

	public boolean atEnd() {
		return pos >= text.length();
	}

	public int getPosition() {
		return pos;
	}

	/** The next character, -1 at the end. */
	public int read() {
		return pos < text.length() ? text.charAt(pos++) : -1;
	}

	public int peek() {
		return pos < text.length() ? text.charAt(pos) : -1;
	}

	/** Skips the line breaks and blanks that may stand between segments. */
	public void skipWhitespace() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
	}

	/**
	 * Reads up to and including the terminator; a character after the escape character
	 * ('\0' for none) does not end the segment. At the end of the text, returns what is left.
	 */
	public String readUntil(char terminator, char escape) {
		int start = pos;
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (escape != '\0' && c == escape && pos < text.length()) {
				pos++;
			} else if (c == terminator) {
				break;
			}
		}
		return text.substring(start, pos);
	}
}
