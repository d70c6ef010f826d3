/*
 * Immutable SQL lexical token that carries text, a TokenType, a quoted flag and an optional prefix
 * and suffix. Equality and hashing use only the type and the case-insensitive text, so a quoted
 * "Name" equals an unquoted NAME of the same type. Shared constants such as PARAMETER and
 * OPEN_PAREN are matched with equals, not by identity.
 */
package RenvaLin;

public final class SqlToken {

	public final TokenType type;
	public final String text;
	public final boolean quoted;
	public final String prefix;
	public final String suffix;

	public static final SqlToken EMPTY = new SqlToken("", TokenType.Identifier);
	public static final SqlToken NULL_KEYWORD = new SqlToken("NULL", TokenType.Null);
	public static final SqlToken PARAMETER = new SqlToken("?", TokenType.Parameter);
	public static final SqlToken ESC_INITIATOR = new SqlToken("{", TokenType.ESCInitiator);
	public static final SqlToken ESC_TERMINATOR = new SqlToken("}", TokenType.ESCTerminator);
	public static final SqlToken OPEN_PAREN = new SqlToken("(", TokenType.Open);
	public static final SqlToken CLOSE_PAREN = new SqlToken(")", TokenType.Close);
	public static final SqlToken DOT = new SqlToken(".", TokenType.Dot);

	public SqlToken(String text, TokenType type) {
		this(text, false, null, null, type);
	}

	public SqlToken(String text, boolean quoted, String prefix, String suffix, TokenType type) {
		this.type =  type;
		this.text = text;
		this.quoted = quoted;
		this.prefix = prefix;
		this.suffix = suffix;
	}

	public boolean isEmpty() {
		// True for any Identifier token with empty text, not only the EMPTY instance itself.
		return equals(EMPTY);
	}

	@Override
	public String toString() {
		return text;
	}

	public boolean isKeyword(String keyword) {
		// Non-identifiers and quoted identifiers never count as keywords, so a quoted "select"
		// stays an identifier.
		if (type != TokenType.Identifier) {
			return false;
		}

		if (quoted) {
			return false;
		}

		return text.equalsIgnoreCase(keyword);
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 97 * hash + this.type.hashCode();
		// Lower-casing gives tokens that differ only in case the same hash.
		hash = 97 * hash + this.text.toLowerCase().hashCode();
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof SqlToken) {
			SqlToken o = (SqlToken) obj;
			return text.equalsIgnoreCase(o.text) & (o.type == type);
		}
		// A String is compared by text alone, whatever the token's type.
		if (obj instanceof String) {
			String s = (String) obj;
			return text.equalsIgnoreCase(s);
		}
		return false;
	}

	public boolean equalsText(String s) {
		return text.equalsIgnoreCase(s);
	}

	public boolean isParameter() {
		// Besides Parameter-typed tokens, an identifier starting with "@", such as "@id", also
		// counts as a parameter.
		return equals(PARAMETER) || type == TokenType.Parameter || (type == TokenType.Identifier && text.startsWith("@"));
	}

}
