package RenvaLin;

import java.util.Vector;

/**
 * A state machine to parse addresses, including quoted addresses with
 * special characters
 */
class AddressTokenizer {
	/**
	 * Decompose the contents of a single field into a list of address records.
	 *
	 * @param addr Address list; existing entries of the given type are removed
	 * @param in Input string that may contain one or more addresses
	 * @param addrType Type value to include with each address
	 */
	public static void setAddresses(Vector addr, String in, int addrType) {
		// Remove contents from list for this address type
		for(int i = addr.size() - 1; i >= 0; --i) {
			// Walks backwards so that removing an element does not shift entries that have not
			// been checked yet.
			if(((AddressEntry) addr.get(i)).getType() == addrType) addr.removeElementAt(i);
		}
		
		// Parse the input string and create an address record for each
		AddressTokenizer atok = new AddressTokenizer(in);
		while (atok.hasNext()) {
			addr.add(new AddressEntry(atok.getDisplayName(), atok.getAddress(), "", addrType));
		}
	}

	/**
	 * Join a set of address entry values into a single string.
	 * @param addr Address list that contains one or more address entry objects.
	 * @param addrType Ordinal value for address type that should be included.
	 */
	public static String joinAddresses(Vector addr, int addrType) {
		// Build up a buffer containing each address that matches the supplied type
		StringBuffer out = new StringBuffer();
		for(int i = 0; i < addr.size(); ++i) {
			AddressEntry entry = (AddressEntry) addr.elementAt(i);
			if(entry.getType() == addrType) {
				// Entries are separated by ", ", with none before the first. The result is "" when
				// no entry has the type.
				if(out.length() != 0) out.append(", ");
				out.append(entry.getFullAddress());
			}
		}
		return out.toString();
	}
	
	/**
	 * 0 means between addresses, 1 means reading a display name or a bare address, and 2 means
	 * inside or after "<...>". The state is kept across calls to hasNext.
	 */
	private int state = 0;
	private int position = 0, length = 0;
	private char[] chars = null;
	private String address = "", displayName = "";
	
	/**
	 * in must not be null.
	 */
	AddressTokenizer(String in) {
		chars = in.toCharArray();
		length = chars.length;
	}
	
	public boolean hasNext() {
		// hasNext does the parsing. Each call that returns true sets the values that getAddress
		// and getDisplayName return.
		if (position == length) {
			return false;
		}
		
		address = "";
		displayName = "";
		char inchar;
		int startpos = position, endpos = position;
		boolean quoted = false;
		while (position < length) {
			inchar = chars[position++];
			// Whitespace is skipped in every state, so endpos only advances past non-whitespace
			// and trailing blanks are never included.
			if(Character.isWhitespace(inchar)) continue;
			switch (state) {
				// The start state; skip leading commas and whitespace before an address
				case 0:
					if(inchar == ',' || inchar == ';') break;
					startpos = position - 1; // Working from index w/ zero offset; subtract a character
					state = 1;
					// The first character is handled by the display name state as well

				case 1:
					// In here we're checking for a display name. If we find the '<' sign 
					// that starts the address, finish this value as the display name unless 
					// the name was zero-length.
					if(inchar == '<' && endpos > startpos && !quoted) {
						// Remove the opening or closing quotes of the display name.
						if(chars[startpos] == '"') ++startpos;
						// Takes "Ann" out of the quoted name "Ann"; endpos points one past the
						// last non-whitespace character.
						if(chars[endpos-1] == '"') --endpos;
						displayName = new String(chars, startpos, endpos-startpos);
						startpos = position - 1; // Move the "start" position to the <
						state = 2;
					} else if(!Character.isWhitespace(inchar)) {
						// If this isn't the end of the address and isn't white space we've got a 
						// display name we need to handle.
						if(inchar == '"') quoted = !quoted;
						// If we aren't in quotes and encounter a , or ; we've gotten all of the 
						// address we can get for this iteration.
						if(!quoted && (inchar == ',' || inchar == ';')) {
							// If the display name was an email address in angle brackets remove 
							// the brackets
							if(chars[startpos] == '<') ++startpos;
							if(chars[endpos-1] == '>') --endpos;
							address = new String(chars, startpos, endpos-startpos);
							state = 0;
							return true;
						} else if(inchar == '\\' && quoted) {
							// Skip past the escaped character (the inchar 
							// value is not used at this point)
							if(position < length) ++position;
						}
					}
					// Keep track of non-whitespace characters we see to make sure we can handle 
					// extra white space characters that might exist between the display name 
					// and email address.
					endpos = position;
					break;

				// After "<", everything up to the next comma or semicolon belongs to the address.
				case 2:
					// Keep skipping forward looking for a comma/semi-colon after 
					// the email address
					if(!Character.isWhitespace(inchar) && (inchar == ',' || inchar == ';')) {
						// Strip the angle brackets before initializing the address.
						if(chars[startpos] == '<') ++startpos;
						if(chars[endpos-1] == '>') --endpos;
						address = new String(chars, startpos, endpos-startpos);
						state = 0;
						return true;
					}
					// keep track of non-white space characters to handle any white space that 
					// immediately follows the address
					endpos = position;
					break;
				}
			}
		
		// At the end of the input, take what is left as the address and remove the brackets.
		if(startpos != endpos) {
			if(chars[startpos] == '<') ++startpos;
			if(chars[endpos-1] == '>') --endpos;
			address = new String(chars, startpos, endpos-startpos);
		}

		// False when only whitespace or separators were left.
		return startpos != endpos;
	}
	
	/**
	 * Gets the emailAddress attribute of the AddressTokenizer object.
	 * @return The emailAddress value.
	 */
	public String getAddress() {
		return address;
	}
	
	public String getDisplayName() {
		return displayName;
	}
}
