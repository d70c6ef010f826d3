/*
 * Inserts args[1] into the text at the position given by args[0], clamped to the text bounds;
 * fewer than two arguments raise ProviderException.
 */
package RenvaLin;

public class TextInsertFunction extends AbstractFunction implements Function {
    @Override
    public String evaluate(String text, String[] args) throws ProviderException {
        if (args.length < 2) {
            throw new ProviderException(StringUtil.nameOf(this), "Not enough arguments.");
        } else {
            int position = StringUtil.toInt(args[0], 0);
            // For "abc", position 1 with "X" gives "aXbc"; -5 inserts at the start and 10 appends
            // at the end.
            int offset = Math.min(Math.max(position, 0), text.length());
            String insertion = args[1];
            return text.substring(0, offset) + insertion + text.substring(offset);
        }
    }
}
