/*
 * Implements the one-argument spreadsheet function CLEAN: error values pass through unchanged,
 * anything else is converted to text and every character below 0x20 is dropped.
 */
package RenvaLin;

class StripControlCharsFunction extends ContextFreeFunction {

	@Override
	public Object evaluate(Object[] params, boolean isTS) {
		if (params[0] instanceof ErrorValues) return params[0];
		
		String s = SpreadsheetUtils.toText(params[0]);

		return stripControlChars(s);		
	}

	@Override
	public int getMaxArgs() {
		return 1;
	}

	@Override
	public int getMinArgs() {
		return 1;
	}

	@Override
	public String getName() {
		return "CLEAN";
	}

    private String stripControlChars(String s) {
        if (s.length()<=0) return s;
        int p = 0;
        int max = s.length();
        StringBuffer outBuffer = new StringBuffer(s.length());

        for (int i=p; i < max; i++) {
            char c = s.charAt(i);
            // Tab and line feed fall below 0x20, so "a\tb" becomes "ab".
            if (c >= 0x20)
                outBuffer.append(c);
        }
        return outBuffer.toString();        
    }

}
