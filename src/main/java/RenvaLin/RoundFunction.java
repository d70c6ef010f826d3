package RenvaLin;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * ROUND(number, digits): rounds half away from zero to digits decimals (to tens,
 * hundreds... for negative digits). ROUNDUP and TRUNC round the same way in another mode.
 */
class RoundFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "ROUND";
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    protected RoundingMode getMode() {
        return RoundingMode.HALF_UP;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        double[] num = { 0 };
        int digits = 0;
        if (!SpreadsheetUtils.convertToDouble(args[0], num, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }
        if (args.length > 1) {
            double[] d = { 0 };
            if (!SpreadsheetUtils.convertToDouble(args[1], d, is1904)) {
                return ErrorValues.VALUE_ERROR;
            }
            digits = (int) d[0];
        }
        if (Double.isNaN(num[0]) || Double.isInfinite(num[0])) {
            return ErrorValues.NUM_ERROR;
        }
        // the decimal form of the double, so that 2.675 rounds as written
        BigDecimal value = new BigDecimal(Double.toString(num[0]));
        return SpreadsheetUtils.numberOrError(value.setScale(digits, getMode()).doubleValue());
    }
}
