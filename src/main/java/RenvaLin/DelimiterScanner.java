package RenvaLin;

/**
 * utility class for splitting text at '>' delimiters
 */
class DelimiterScanner
{
	/** the text to scan */
	private byte[] data;
	
	/** the scan position */
	private int position = 0;

	/** the start of the current token **/
	private int tokenStart = 0;
	
	/**
	 * Constructor
	 * @param bytes
	 */
	public DelimiterScanner(byte[] bytes)
	{
		this.data = bytes;
	}
	
	/**
	 * Each token includes its closing '>'. Returns false when the final token has no '>', though
	 * currentToken still returns it.
	 */
	public boolean advance()
	{
		int len = data.length;
		if (position >= len)
			return false;
		tokenStart = position;
		byte c = 0;
		while (position < len)
		{
			c = data[position];
			position++;
			if (c == '>')
				break;
		}
		if (c == '>')
			return true;
		return false;
	}

	/**
	 * Returns the current item as a String
	 * @return
	 */
	public String currentToken()
	{
		return StringUtil.bytesToString(data, tokenStart, position - tokenStart);
	}

	/**
	 * Returns the current item as an array of bytes, or null if the data is empty
	 * or ends with a delimiter
	 * @return
	 */
	public byte[] currentBytes()
	{
		int len = data.length;
		if (len <= 0)
			return null;
		// Null whenever the whole data ends with '>', whatever the current position.
		if (data[len - 1] == '>')
			return null;
		byte[] result = new byte[position - tokenStart];
		System.arraycopy(data, tokenStart, result, 0, position - tokenStart);
		return result;
	}
}
