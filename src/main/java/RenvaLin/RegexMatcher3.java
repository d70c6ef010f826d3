/*
 * Wraps java.util.regex.Pattern, turning its own option bits into Pattern flags.
 */
package RenvaLin;

import java.util.regex.Pattern;

class RegexMatcher3
{
	private int flags = 0;
	private Pattern pattern = null;

	public RegexMatcher3(String regex)
	{
		this(regex, 0);
	}

	public RegexMatcher3(String regex, int options)
	{ 
		this.flags = 0;
		// Bit 1 gives DOTALL, bit 2 gives MULTILINE only when bit 1 is clear, and bit 4 adds
		// CASE_INSENSITIVE; options 5 gives flags 34.
		if ((options & 0x1) == 1)
		{
			this.flags |= 32;
		}
		else if ((options & 0x2) == 2)
		{
			this.flags |= 8;
		}

		if ((options & 0x4) == 4)
		{
			this.flags |= 2;
		}
		this.pattern = Pattern.compile(regex, this.flags);
	}

	public boolean matches(String token)
	{
		return this.pattern.matcher(token).matches();
	}

	public RegexScanner matcher(String src)
	{
		return new RegexScanner(src, this.pattern.matcher(src));
	}

	/**
	 * Returns input unchanged when nothing matches; otherwise every match is replaced.
	 */
	public static String replaceMatch(String input, String regex, String replaceWith)
	{ 
		RegexMatcher3 rex = new RegexMatcher3(regex, 0);
		RegexScanner rs = rex.matcher(input);
		if (!rs.isMatched())
		{
			return input;
		}
		return rs.replaceAll(replaceWith);
	}
}
