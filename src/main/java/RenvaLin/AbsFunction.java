package RenvaLin;

class AbsFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "ABS";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        double[] dd = { 0 };
        if (!SpreadsheetUtils.convertToDouble(args[0], dd, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }
        double x = dd[0];
        return SpreadsheetUtils.numberOrError(Math.abs(x));
    }
}
