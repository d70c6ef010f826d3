/*
 * Pads a value to the width given in the first parameter, using the second parameter's first
 * character or else a space; a negative width pads on the left.
 */
package RenvaLin;

public class PadFunction extends AbstractFunction implements Function
{
    @Override
    public String evaluate(final String value, final String[] parameters) throws ProviderException {
        if (parameters.length < 1) {
            throw new ProviderException(StringUtil.nameOf(this), "You must set at least one parameter.");
        }
        char ch = ' ';
        if (parameters.length > 1) {
            ch = parameters[1].charAt(0);
        }
        int howMuch = StringUtil.toInt(parameters[0], 0);
        final boolean prepend = howMuch < 0;
        howMuch = Math.abs(howMuch);
        // Example: value "7" with parameters "-3" and "0" becomes "007"; a value that is already
        // that long is returned unchanged.
        if (value.length() < howMuch) {
            final int length = howMuch - value.length();
            String pattern = "";
            for (int i = 0; i < length; ++i) {
                pattern += ch;
            }
            return prepend ? (pattern + value) : (value + pattern);
        }
        return value;
    }
}
