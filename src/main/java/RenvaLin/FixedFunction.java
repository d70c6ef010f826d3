package RenvaLin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * FIXED(number, [decimals], [no_commas]): the number rounded to decimals (2 by default;
 * negative rounds left of the point) as text, with thousands separators unless no_commas.
 */
class FixedFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "FIXED";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 3;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        double[] num = { 0 };
        double[] decimals = { 2 };
        boolean[] noCommas = { false };
        if (!SpreadsheetUtils.convertToDouble(args[0], num, is1904)
                || (args.length > 1 && !SpreadsheetUtils.convertToDouble(args[1], decimals, is1904))
                || (args.length > 2 && !SpreadsheetUtils.convertToBoolean(args[2], noCommas, is1904))) {
            return ErrorValues.VALUE_ERROR;
        }
        if (Double.isNaN(num[0]) || Double.isInfinite(num[0]) || decimals[0] > 127) {
            return ErrorValues.VALUE_ERROR;
        }
        return format(num[0], (int) Math.floor(decimals[0]), !noCommas[0]);
    }

    /** number rounded half away from zero to decimals places, written with a '.' point. */
    static String format(double number, int decimals, boolean grouping) {
        BigDecimal value = new BigDecimal(Double.toString(number)).setScale(decimals, RoundingMode.HALF_UP);
        DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.US));
        df.setGroupingUsed(grouping);
        df.setGroupingSize(3);
        df.setMinimumFractionDigits(Math.max(decimals, 0));
        df.setMaximumFractionDigits(Math.max(decimals, 0));
        return df.format(value);
    }
}
