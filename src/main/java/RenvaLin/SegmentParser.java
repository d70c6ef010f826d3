package RenvaLin;

/**
 * Splits the text of one EDI segment into its tag and elements with the delimiters set:
 * start, parse (more than once if the text comes in pieces), finish, getSegment.
 */
public class SegmentParser {
	private Delimiters delimiters = new Delimiters();
	private SegmentTable table;
	private StringBuffer text = new StringBuffer();
	private Segment segment;
	private boolean complete;

	public void reset() {
		delimiters = new Delimiters();
		table = null;
		start();
	}

	/** Begins a new segment. */
	public void start() {
		text.setLength(0);
		segment = null;
		complete = false;
	}

	public void setDelimiters(Delimiters delimiters) {
		this.delimiters = delimiters;
	}

	public Delimiters getDelimiters() {
		return delimiters;
	}

	public void setTable(SegmentTable table) {
		this.table = table;
	}

	/**
	 * Takes the segment text read so far; when it does not end the segment yet, the rest is
	 * read from the input up to the segment terminator.
	 */
	public void parse(SegmentInput input, String read) throws CompressionException {
		if (read != null)
			text.append(read);
		if (!endsSegment() && input != null)
			text.append(input.readUntil(delimiters.getSegmentTerminator(), delimiters.getEscapeCharacter()));
		complete = endsSegment();
	}

	private boolean endsSegment() {
		int n = text.length();
		if (n == 0 || text.charAt(n - 1) != delimiters.getSegmentTerminator())
			return false;
		char esc = delimiters.getEscapeCharacter();
		if (esc == '\0')
			return true;
		int k = n - 2;
		while (k >= 0 && text.charAt(k) == esc)
			k--;
		return (n - 2 - k) % 2 == 0;
	}

	/** Splits the text read into the segment. */
	public void finish() throws CompressionException {
		String s = text.toString();
		if (complete)
			s = s.substring(0, s.length() - 1);
		if (s.trim().length() == 0)
			throw new CompressionException(1101, "Invalid segment: empty segment.");
		char sep = delimiters.getElementSeparator();
		char esc = delimiters.getEscapeCharacter();
		Segment seg = null;
		StringBuffer value = new StringBuffer();
		for (int i = 0; i <= s.length(); i++) {
			char c = i < s.length() ? s.charAt(i) : sep;
			if (esc != '\0' && c == esc && i + 1 < s.length()) {
				value.append(s.charAt(++i));
			} else if (c == sep) {
				if (seg == null) {
					seg = new Segment(value.toString().trim());
					seg.setTable(table);
				} else {
					seg.addElement(value.toString());
				}
				value.setLength(0);
			} else {
				value.append(c);
			}
		}
		segment = seg;
	}

	public Segment getSegment() {
		return segment;
	}
}
