/*
 * Chooses between two parameters by whether arg is true. Missing parameters default to "true" and
 * "false".
 */
package RenvaLin;

public class IfFunction2 extends AbstractFunction implements Function {

	public IfFunction2() {
	}

	@Override
	public String evaluate(String arg, String[] params)
			throws ProviderException {
		String res1 = params != null && params.length > 0 ? params[0] : "true";
		String res2 = params != null && params.length > 1 ? params[1] : "false";

		// An empty or non-true arg picks the second result.
		if (StringUtil.isEmpty(arg) || !StringUtil.toBoolean(arg, false))
			return res2;
		else
			return res1;
	}
}
