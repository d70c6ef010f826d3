/*
 * Implements CHAR: converts one argument to an int and returns it as a one-character string.
 */
package RenvaLin;

class CharFunction2 extends ContextFreeFunction {

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        // An error value passes through unchanged.
        if (args[0] instanceof ErrorValues) {
            return args[0];
        }

        int[] code = { 0 };

        if (!SpreadsheetUtils.convertToInt(args[0], code, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }

        // Only codes 0 to 255 are accepted; for example 65 gives "A" and 256 gives VALUE_ERROR.
        if (code[0] < 0 || code[0] >= 256)
            return ErrorValues.VALUE_ERROR;

        return new String(new char[] { (char) code[0] });
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public String getName() {
        return "CHAR";
    }

}
