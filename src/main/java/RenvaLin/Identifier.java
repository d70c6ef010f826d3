/*
 * Immutable parsed name with an optional alias, where kind records which parts of a multi-part
 * name were quoted. When allowMultiPart is set, parse splits the text with NameTokenizer;
 * otherwise it keeps the text whole as kind 1.
 */
package RenvaLin;

public class Identifier {
	public final int kind;
	public final String name;
	public final String fullName;
	public final String alias;

	public Identifier(int kind, String name, String fullName, String alias) {
		this.kind = kind;
		this.name = name;
		this.fullName = fullName;
		this.alias = alias;
	}

	public static Identifier parse(String simpleName, String alias,
			boolean allowMultiPart) {
		if (simpleName == null)
			return new Identifier(0, null, null, alias);
		if (allowMultiPart) {
			NameTokenizer tokenizer = new NameTokenizer(simpleName);
			NameToken[] tokens = tokenizer.getTokens();
			String fullName = tokenizer.getFullName();
			int len = tokens.length;
			String name = null;
			int kind = 0;
			if (tokens == null || tokens.length == 0)
				return new Identifier(0, null, null, alias);
			// A single quoted token gives kind 0 with no name, the same result as null input. An
			// unquoted token keeps the full name as kind 1.
			if (tokens.length == 1) {
				if (tokens[0].isQuoted()) {
					kind = 0;
					name = null;
				} else {
					kind = 1;
					name = fullName;
				}
			} else {
				int nameLen = fullName.length();
				boolean leftQuoted = (tokens[0].isQuoted() && !tokens[0]
						.isEmpty());
				boolean rightQuoted = (tokens[len - 1].isQuoted() && !tokens[len - 1]
						.isEmpty());
				boolean middleQuoted = false;
				for (int i = 1; i < len - 1; i++) {
					NameToken tk = tokens[i];
					if (tk.isQuoted() && !tk.isEmpty())
						middleQuoted = true;
				}
				// Precedence: any non-empty quoted middle token gives kind 5 with the full name.
				// Otherwise one character is stripped from each quoted end: kind 4 trims both ends
				// of fullName, kind 3 the first character and kind 2 the last.
				if (middleQuoted) {
					kind = 5;
					name = fullName;
				} else if (leftQuoted && rightQuoted) {
					kind = 4;
					name = fullName.substring(1, nameLen - 1);
				} else if (leftQuoted) {
					kind = 3;
					name = fullName.substring(1, nameLen);
				} else if (rightQuoted) {
					kind = 2;
					name = fullName.substring(0, nameLen - 1);
				} else {
					kind = 1;
					name = fullName;
				}
			}
			return new Identifier(kind, name, fullName, alias);
		}
		return new Identifier(1, simpleName, simpleName, alias);
	}
}
