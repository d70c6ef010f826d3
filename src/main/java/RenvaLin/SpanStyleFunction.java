/*
 * Wraps text in a span whose style attribute is the first parameter.
 */
package RenvaLin;

/**
 * A function that applies a style to a block of content.
 * 
 *
 */
public class SpanStyleFunction extends AbstractFunction implements Function {
	@Override
	public String evaluate(String text, String[] params) throws ProviderException {
		if (params.length < 1)
			throw new ProviderException(StringUtil.nameOf(this), "You must set one parameter.");

		// A value with no spaces, quotes, =, <, >, backtick or & goes in unquoted, so color:red
		// gives style=color:red; any other value is escaped and quoted.
		if (params[0] == null || params[0].matches("[^\\s\"'=<>`&]*"))
			return "<span style=" + params[0] + ">" + text + "</span>";
		return "<span style=\"" + escapeAttribute(params[0]) + "\">" + text + "</span>";
	}

	private static String escapeAttribute(String value) {
		if (value == null)
			return "";
		// & is replaced first, so the entities added after it are not escaped a second time.
		return value.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
	}
}
