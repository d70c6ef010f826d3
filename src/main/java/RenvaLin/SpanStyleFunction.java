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

		return "<span style=" + params[0] + ">" + text + "</span>";
	}
}
