/*
 * Evaluates SQL STR: formats a number as text within a total length, 10 by default, with an
 * optional number of decimals capped at 16. A whole part too long for the length gives a string of
 * asterisks. Otherwise the number is rounded to as many decimals as both the decimal argument and
 * the remaining room allow.
 */
package RenvaLin;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StrFunction extends BaseSqlFunction {
    public StrFunction() {
        super("STR", 0xC, 1, 3);
    }

    @Override
    public Object evaluate(EvalContext2 ctxt, Object[] args)
            throws Exception {
        checkArgs(args);

        double number = 0.0;

        try {
            // Any conversion failure is replaced by a function error with a fixed message.
            number = converter.toDouble(args[0], 0.0);
        } catch (Exception ex) {
            throw ExceptionMessages.newException("Function",
                ExceptionMessages.formatMessage(
                    "You must provide a number to convert."),
                new Object[0]);
        }

        int strLength = 10;
        int decimal = -1;

        if (args.length > 1) {
            strLength = converter.asInt(args[1], 0);

            if (strLength < 0)
                throw ExceptionMessages.newException("Function",
                    ExceptionMessages.formatMessage(
                        "You must specify a positive number for the length."),
                    new Object[0]);
        }

        // A zero length returns null before the decimal argument is read.
        if (strLength == 0)
            return null;

        if (args.length > 2) {
            decimal = converter.asInt(args[2], 0);

            if (decimal < 0)
                throw ExceptionMessages.newException("Function",
                    ExceptionMessages.formatMessage(
                        "You must provide a positive number for the decimal parameter."),
                    new Object[0]);

            if (decimal > 16)
                decimal = 16;
        }

        String negSign = "";

        // The minus sign takes one place from the length, so -12.5 with length 4 leaves 3 places
        // for the digits.
        if (number < 0) {
            negSign = "-";
            number = Math.abs(number);
            strLength--;
        }

        long wholePart = toLong(Math.floor(number));
        String returnString = "";

        // Example: 12345 with length 3 gives "***", and -123 with length 3 gives "**" with no
        // sign.
        if (toText(wholePart).length() > strLength) {
            while (strLength-- > 0)
                returnString = returnString + "*";

            return returnString;
        }

        String wholePartFstring = toText(wholePart);
        int strLenRemaining = strLength - wholePartFstring.length();

        // Without decimals, or without room for a point and one digit, the number is rounded to a
        // whole value; Math.round on the absolute value turns 2.5 into 3.
        if (decimal <= 0)
            return negSign + toText(Math.round(number));
        else if (strLenRemaining <= 1)
            return negSign + toText(Math.round(number));
        else {
            // One place goes to the point. Example: 3.14159 with length 6 and 3 decimals leaves 6
            // - 1 - 1 = 4 places, so decLength is min(4, 3) = 3 and the result is "3.142".
            strLenRemaining--;

            int decLength = Math.min(strLenRemaining, decimal);
            double rounded = roundToScale(decLength, number);
            long roundedWhole = toLong(Math.floor(rounded));
            returnString = toText(roundedWhole) + ".";
            double decimalPart = rounded - roundedWhole;
            // Adding 1 before scaling keeps leading zeros in the fraction: 0.05 at 2 places
            // becomes 105, and substring(1) leaves "05".
            return negSign + returnString +
            toText(Math.round((decimalPart + 1) * Math.pow(10.0, decLength))).substring(1);
        }
    }

    private static long toLong(double value) {
        return new Double(value).longValue();
    }

    private static String toText(long value) {
        return "" + value;
    }

    /**
     * BigDecimal.valueOf works from the double's decimal string, so 2.675 rounds half up to 2.68
     * at scale 2.
     */
    private static double roundToScale(int scale, double value) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP)
                                    .doubleValue();
    }
}
