/*
 * Returns the first parameter, default "true", when every character is a letter, and otherwise the
 * second parameter, default "false".
 */
package RenvaLin;

public class IsAlphaFunction extends AbstractFunction implements Function
{
    @Override
    public String evaluate(final String value, final String[] parameters) throws ProviderException {
        final String _true = (parameters != null && parameters.length > 0) ? parameters[0] : "true";
        final String _false = (parameters != null && parameters.length > 1) ? parameters[1] : "false";
        // Empty input yields the false result, and "ab1" fails when the loop reaches '1'.
        if (StringUtil.isEmpty(value)) {
            return _false;
        }
        for (int i = 0; i < value.length(); ++i) {
            if (!Character.isLetter(value.charAt(i))) {
                return _false;
            }
        }
        return _true;
    }
}
