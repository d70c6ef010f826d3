/*
 * Builds a random string of digits and letters that is 8 characters long, or as long as its single
 * argument says.
 */
package RenvaLin;

public class RandomStringFunction extends AbstractFunction implements Function {
    @Override
    public String evaluate(String name, String[] arguments) throws ProviderException {
        int size = 8;
        // The default of 8 stays when the argument count is not exactly one or the argument cannot
        // be parsed.
        if (arguments.length == 1) {
            try {
                size = StringUtil.toInt(arguments[0], 8);
            } catch (Exception ex) {
                // Ignore.
            }
        }
        String temp = "";
        // 48, 65 and 97 are the codes of '0', 'A' and 'a'. For size 6, indexes 0, 2 and 4 are
        // digits, index 3 is uppercase, and indexes 1 and 5 are lowercase.
        for (int i = 0; i < size; i++) {
            if (i % 2 == 0) {
                temp += (char)(48 + StringUtil.randomInt(10));
            } else if (i % 3 == 0) {
                temp += (char)(65 + StringUtil.randomInt(26));
            } else {
                temp += (char)(97 + StringUtil.randomInt(26));
            }
        }
        return temp;
    }
}
