package RenvaLin;

/** 
 * CODE function
 * <p>
 * Returns the Unicode code point number represented by the first 
 * character in the passed string. Examples below describe CODE 
 * function usage.
 * <p>
 * <dl>
 * <dt> {CODE [    ] }</dt><dd>// returns 32</dd>
 * <dt> {CODE [1234] }</dt><dd>// returns 49</dd>
 * <dt> {CODE [A] }</dt><dd>// returns 65</dd>
 * <dt> {CODE [] }</dt><dd>// returns an error value</dd>
 * </dl>
 *
 */
class CodeFunction extends ContextFreeFunction {
	
	/**
	 * Returns the unicode of the first character of the first argument.
	 * <p>
	 * @param args - pointer to any types of objects:
	 *               - terms for the function.
	 * @return - unicode of the first character of the first argument,
	 *         the argument itself if it is an error value, or an error
	 *         value if the text is empty
	 */
	@Override
	public Object evaluate(Object[] args, boolean is1904) {
		// An error argument is returned as is, so an error from an inner expression reaches the
		// caller unchanged.
		if (args[0] instanceof ErrorValues) { // first, check for any errors
			return args[0];	// if error, leave
		}
		
		String str = SpreadsheetUtils.toText(args[0]);
		if (SpreadsheetUtils.isNullOrEmpty(str)) {
			return ErrorValues.VALUE_ERROR;
		}
		// charAt yields one UTF-16 code unit, so a character outside the Basic Multilingual Plane
		// returns its high surrogate rather than the full code point.
		return new Integer(str.charAt(0));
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
	public String getName()
	{
		return "CODE";
	}
}
