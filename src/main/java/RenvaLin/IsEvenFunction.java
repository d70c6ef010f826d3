package RenvaLin;

/**
 * ISEVEN(number): TRUE when the integer part of number is even; #VALUE! for no number.
 */
class IsEvenFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "ISEVEN";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    protected boolean isOddTest() {
        return false;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        double[] dd = { 0 };
        if (!SpreadsheetUtils.convertToDouble(args[0], dd, is1904, true, true, true, true, false)) {
            return ErrorValues.VALUE_ERROR;
        }
        boolean odd = Math.abs((dd[0] < 0 ? Math.ceil(dd[0]) : Math.floor(dd[0])) % 2) == 1;
        return Boolean.valueOf(odd == isOddTest());
    }
}
