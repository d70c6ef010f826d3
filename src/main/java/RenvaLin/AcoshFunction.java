package RenvaLin;

class AcoshFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "ACOSH";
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
        if (x < 1) {
            return ErrorValues.NUM_ERROR;
        }
        return SpreadsheetUtils.numberOrError(MathUtil.acosh(x));
    }
}
