package RenvaLin;

import java.util.Vector;

/**
 * The envelope rules of one EDI standard: the names of its envelope segments
 * (segmentNames: interchange header, group header, transaction header, transaction trailer,
 * group trailer, interchange trailer; "" where the standard has none), its delimiters and how
 * its interchange header is read, checked and linked to the trailers. readInterchange reads a
 * whole interchange with the dialect; createTrailer builds the trailer of a header.
 */
public abstract class EnvelopeDialect {
	protected String[] segmentNames = { "", "", "", "", "", "" };
	private Delimiters delimiters = new Delimiters();
	private String version = "";

	public abstract int getDialectId();

	/** Writes the dialect's default delimiters into out. */
	public abstract void initDelimiters(Delimiters out);

	public abstract String getControlNumber(Segment segment);

	public abstract String getReceiverId(Segment segment);

	public abstract String getFunctionalId(Segment segment);

	public abstract String getSenderId(Segment segment);

	/** Checks the interchange header; a header that breaks the rules is an error. */
	public abstract void validateHeader(Segment segment);

	public abstract boolean isNewVersion();

	/**
	 * Reads the interchange header. headerText is the header segment as read, up to and
	 * including its terminator; the header sets the delimiters of the rest of the interchange.
	 */
	public abstract Segment parseHeader(SegmentInput input, String headerText) throws CompressionException;

	public abstract SegmentTable getSegmentTable(String name);

	public abstract String getDefaultVersion();

	public abstract void prepareHeader(Segment segment);

	public abstract void prepareTrailer(Segment segment);

	public abstract void prepareTransactionHeader(Group group, String control, Segment segment);

	/** Checks that an interchange or group header carries its control number. */
	public abstract void checkControlNumber(Segment segment);

	/** Sets the dialect back to its defaults before a new interchange. */
	public void resetState() {
		delimiters = new Delimiters();
		initDelimiters(delimiters);
		version = getDefaultVersion();
	}

	public Delimiters getDelimiters() {
		return delimiters;
	}

	public void setDelimiters(Delimiters delimiters) {
		this.delimiters = delimiters;
	}

	public char getEscapeCharacter() {
		return delimiters.getEscapeCharacter();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version == null ? "" : version;
	}

	public String getSegmentName(int index) {
		return segmentNames[index];
	}

	public boolean isInterchangeHeader(String name) {
		return is(name, 0);
	}

	public boolean isGroupHeader(String name) {
		return is(name, 1);
	}

	public boolean isTransactionHeader(String name) {
		return is(name, 2);
	}

	public boolean isTransactionTrailer(String name) {
		return is(name, 3);
	}

	public boolean isGroupTrailer(String name) {
		return is(name, 4);
	}

	public boolean isInterchangeTrailer(String name) {
		return is(name, 5);
	}

	private boolean is(String name, int index) {
		return segmentNames[index].length() > 0 && segmentNames[index].equals(name);
	}

	/**
	 * Links a trailer to its header: the trailer's first element counts what the envelope
	 * holds (index), its second repeats the header's control number.
	 */
	public void linkSegments(Segment segment, Segment dependent, int index) {
		dependent.setValue(0, String.valueOf(index));
		dependent.setValue(1, getControlNumber(segment));
	}

	/** The trailer of an interchange header that holds count transactions (or groups). */
	public Segment createTrailer(Segment header, int count) {
		Segment trailer = new Segment(segmentNames[5]);
		trailer.setTable(getSegmentTable(segmentNames[5]));
		prepareTrailer(trailer);
		linkSegments(header, trailer, count);
		return trailer;
	}

	/**
	 * Reads an interchange: the header (checked and validated), then each segment up to and
	 * including the interchange trailer, with the delimiters the header set. Segment positions
	 * count from 1.
	 */
	public Vector readInterchange(SegmentInput input) throws CompressionException {
		resetState();
		input.skipWhitespace();
		StringBuffer head = new StringBuffer();
		for (int i = 0; i < 4 && !input.atEnd(); i++)
			head.append((char) input.read());
		if (head.length() < 4)
			throw new CompressionException(1003, "Did not find " + segmentNames[0] + " segment");
		char sep = head.charAt(3);
		// the header ends at the first character that cannot be in its elements
		while (!input.atEnd()) {
			char c = (char) input.read();
			head.append(c);
			if (c != sep && c != ' ' && !Character.isLetterOrDigit(c))
				break;
		}
		Segment header = parseHeader(input, head.toString());
		header.setPosition(1);
		validateHeader(header);
		checkControlNumber(header);
		Vector segments = new Vector();
		segments.addElement(header);
		SegmentParser parser = new SegmentParser();
		parser.setDelimiters(getDelimiters());
		while (true) {
			input.skipWhitespace();
			if (input.atEnd())
				break;
			parser.start();
			parser.parse(input, "");
			parser.finish();
			Segment s = parser.getSegment();
			s.setTable(getSegmentTable(s.getName()));
			s.setPosition(segments.size() + 1);
			segments.addElement(s);
			if (isInterchangeTrailer(s.getName()))
				break;
		}
		return segments;
	}
}
