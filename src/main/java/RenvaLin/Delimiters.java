package RenvaLin;

/** The separator characters of an EDI interchange; '\0' means the character is not used. */
public class Delimiters implements Cloneable {
	private char elementSeparator = '*';
	private char segmentTerminator = '~';
	private char componentSeparator = '\0';
	private char repetitionSeparator = '\0';
	private char escapeCharacter = '\0';

	public char getElementSeparator() {
		return elementSeparator;
	}

	public void setElementSeparator(char c) {
		elementSeparator = c;
	}

	public char getSegmentTerminator() {
		return segmentTerminator;
	}

	public void setSegmentTerminator(char c) {
		segmentTerminator = c;
	}

	public char getComponentSeparator() {
		return componentSeparator;
	}

	public void setComponentSeparator(char c) {
		componentSeparator = c;
	}

	public char getRepetitionSeparator() {
		return repetitionSeparator;
	}

	public void setRepetitionSeparator(char c) {
		repetitionSeparator = c;
	}

	public char getEscapeCharacter() {
		return escapeCharacter;
	}

	public void setEscapeCharacter(char c) {
		escapeCharacter = c;
	}

	/** Whether c is one of the separators in use. */
	public boolean isDelimiter(char c) {
		return c != '\0' && (c == elementSeparator || c == segmentTerminator || c == componentSeparator || c == repetitionSeparator);
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
