package RenvaLin;

/**
 * Splits an expression string into tokens. Each nextToken call returns the next token, or null
 * once only whitespace remains.
 */
class TokenScanner {
	private String input;
	private int pos;
	private int length;
	private char quote;
	
	public TokenScanner() {
		this("");
	}
	
	public TokenScanner(String input) {
		setInput(input);
	}
	
	public void setInput(String input) {
		// Resetting length makes the first nextToken start scanning at 0.
		this.input = input;
		this.pos = 0;
		this.length = 0;
	}
	
	/**
	 * After this call, the next nextToken does not advance and returns the current token again.
	 */
	public void resetLength() {
		this.length = 0;
	}
	
	/**
	 * After nextToken, this is the start of the token just returned.
	 */
	public int getPosition() {
		return pos;
	}
	
	public String nextToken() {
		quote = 0;
	
		String line = null;
		
		// Move past the previous token (if any)
		pos += length;
		
		// Consume any whitespace prior to the next token
		while (pos < input.length() && SpreadsheetUtils.isSpace(input.charAt(pos))) {
			++pos;
		}
		
		// If we've got any non-whitespace left, parse the next token
		if (pos < input.length()) {
			length = 0;
			// Check for delimiters
			if (isDelimiter(input.charAt(pos))) {
				length = 1;
			}
			// Check for an operator
			else if ((line = SpreadsheetUtils.getKnownPrefix(input.substring(pos))).length() > 0) {
				length = line.length();
			}
			// Check for a keyword
			else if ((line = SpreadsheetUtils.findErrorPrefix(input.substring(pos))).length() > 0) {
				length = line.length();
			}
			// Check for numerics
			else if ((quote = input.charAt(pos)) == '.' || SpreadsheetUtils.isDigit(quote)) {
				// consume the numeric prefix
				++length;
				while (pos + length < input.length() && SpreadsheetUtils.isDigit(input.charAt(pos + length))) {
					++length;
				}
				// consume the decimal point
				if (pos + length < input.length() && input.charAt(pos + length) == '.') {
					++length;
				}
				// A ':' after the number pulls in the following text until a known prefix or
				// delimiter, so "1:5" stays one token.
				if (pos + length < input.length() && input.charAt(pos + length) == ':') {
					// Consume the text following the ':'
					++length;
					while (pos + length < input.length() && SpreadsheetUtils.getKnownPrefix(input.substring(pos + length)).length() <= 0 && !isDelimiter(input.charAt(pos + length))) {
						++length;
						// A sign right after '[' is consumed here, so the known-prefix check does
						// not end the token at it.
						if (pos + length < input.length() && input.charAt(pos + length) == '[') {
							// Consume the '[' and an optional sign
							++length;
							if (pos + length < input.length() && ((quote = input.charAt(pos + length)) == '+' || quote == '-')) {
								++length;
							}
						}
					}
				}
				// consume until we reach something that isn't an integer
				while (pos + length < input.length() && SpreadsheetUtils.isDigit(input.charAt(pos + length))) {
					++length;
				}
				// check for scientific notation
				if (pos + length < input.length() && input.charAt(pos + length) == 'E') {
					++length;
					if (pos + length < input.length() && (input.charAt(pos + length) == '+' || input.charAt(pos + length) == '-')) {
						++length;
					}
				}
				// consume any remaining digits
				while (pos + length < input.length() && SpreadsheetUtils.isDigit(input.charAt(pos + length))) {
					++length;
				}
			}
			// Check for enquoted string
			else if ((quote = input.charAt(pos)) == '"') {
				// Consume the quote
				++length;
				// Consume the entire string
				while (pos + length < input.length() && (input.charAt(pos + length) != '"' || (pos + length + 2 < input.length() && input.charAt(pos + length + 1) == '"'))) {
					length += (input.charAt(pos + length) == '"') ? 2 : 1;
				}
				// Consume the trailing quote
				if (pos + length < input.length() && input.charAt(pos + length) == '"') {
					++length;
				}
			}
			// Check for singly enquoted word
			else if ((quote = input.charAt(pos)) == '\'') {
				// Consume the quote
				++length;
				// Consume until we hit the end of the word
				while (pos + length < input.length() && (input.charAt(pos + length) != '\'' || (pos + length + 2 < input.length() && input.charAt(pos + length + 1) == '\''))) {
					length += (input.charAt(pos + length) == '\'') ? 2 : 1;
				}
				// Consume the trailing quote
				if (pos + length < input.length() && input.charAt(pos + length) == '\'') {
					++length;
				}
				// Consume the name characters following the quoted word
				while (pos + length < input.length() && SpreadsheetUtils.getKnownPrefix(input.substring(pos + length)).length() <= 0 && SpreadsheetUtils.isNameChar(input.charAt(pos + length)) && !isDelimiter(input.charAt(pos + length))) {
					++length;
					if (pos + length < input.length() && input.charAt(pos + length) == '[') {
						// Consume the '[' and an optional sign
						++length;
						if (pos + length < input.length() && ((quote = input.charAt(pos + length)) == '+' || quote == '-')) {
							++length;
						}
					}
				}
				// Consume the cell/range reference if necessary
				if (pos + length < input.length() && input.charAt(pos + length) == '!') {
					consumeWord();
				}
			}
			// Consume a word
			else {
				consumeWord();
			}
			
			line = input.substring(pos, pos + length);
		}
		
		return line;
	}
	
	/**
	 * Extends length from its current value, so it can continue a token that is already partly
	 * read.
	 */
	private void consumeWord() {
		// Consume until we hit the end of the word
		while (pos + length < input.length() && SpreadsheetUtils.getKnownPrefix(input.substring(pos + length)).length() <= 0 && !isDelimiter(input.charAt(pos + length))) {
			++length;
			if (pos + length < input.length() && input.charAt(pos + length) == '[') {
				// Consume the '[' and an optional sign
				++length;
				if (pos + length < input.length() && ((quote = input.charAt(pos + length)) == '+' || quote == '-')) {
					++length;
				}
			}
		}
	}
	
	private boolean isDelimiter(char delimiter) {
		// Each delimiter becomes a one-character token. The space check matters for ending words,
		// since leading whitespace is skipped before this point.
		return (delimiter == '(' || delimiter == ')' || delimiter == '{' || delimiter == '}' || delimiter == ';' || delimiter == ',' || delimiter == ' ');
	}
}
