package RenvaLin;

import java.util.regex.Matcher;

/**
 * A simple regex interface
 */
class RegexScanner
{
	private Matcher matcher = null;
	private int start = 0;
	private int end = 0;
	private int previousEnd = 0;
	private boolean matched = false;
	private String input = "";

	/**
	 * Constructor
	 */
	public RegexScanner( String value, Matcher scanner )
	{
		input = value;
		matcher = scanner;
		// reset already runs the first find, so after construction the matcher sits on the first
		// match and isMatched reports whether one exists.
		reset();
	}

	/**
	 * True if the scanner has matched an item
	 */
	public boolean isMatched()
	{
		return matched;
	}

	/**
	 * Reads the next search group
	 */
	public boolean find()
	{
		boolean ret = false;
		if( matcher != null )
		{
			ret = matcher.find();
			if( ret )
			{
				previousEnd = end;
				start = matcher.start();
				end = matcher.end();
			}
		}
		return ret;
	}

	/**
	 * True if the group value is empty
	 */
	public boolean isGroupEmpty( int idx )
	{
		String value = group( idx );
		return value == null || value.length() == 0;
	}

	/**
	 * Returns the indexed group parameter
	 */
	public String group( int g )
	{
		return matcher.group( g );
	}

	/**
	 * Resets the scanner
	 */
	public void reset()
	{
		if( matcher != null )
		{
			matcher.reset();
		}
		start = 0;
		end = 0;
		previousEnd = 0;
		matched = find();
	}

	/**
	 * Appends the text up to the current match followed by the replacement
	 */
	public void appendReplacement( StringBuffer b, String replace )
	{
		// replace goes to Matcher.appendReplacement, so $ and \ in it act as group references and
		// escapes.
		matcher.appendReplacement( b, replace );
	}

	/**
	 * Returns the remainder of the document as defined
	 * from the last match through the end of the doc
	 */
	public String remainder()
	{
		// end is the last successful match's end, or 0 when nothing matched, so with no match the
		// whole input is returned.
		return input.substring( end );
	}

	/**
	 * Appends the entire contents with all matches replaced to the string buffer
	 */
	public void replaceAllInto( StringBuffer b, String replace )
	{
		reset();
		if( matched )
		{
			// A do-while is used because reset already placed the matcher on the first match. find
			// only advances to the ones after it.
			do
			{
				appendReplacement( b, replace );
			}
			while( find() );
		}
		b.append( remainder() );
		// Leaves the scanner back on its first match for the next caller.
		reset();
	}

	/**
	 * Performs a non-destructive replace on the entire
	 * string and returns the result
	 */
	public String replaceAll( String replace )
	{
		StringBuffer b = new StringBuffer();
		replaceAllInto( b, replace );
		return b.toString();
	}
}
