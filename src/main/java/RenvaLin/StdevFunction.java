/*
 * Computes spreadsheet STDEV-style statistics: it collects the numeric values from all arguments,
 * expanding range references, and returns the sample standard deviation. A subclass can override
 * getMode to select the population deviation or either variance instead. The first error value
 * found in an argument or range becomes the result.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

class StdevFunction extends ContextFreeFunction {
    @Override
    public Object evaluate(Object[] args, boolean singleRowSet) {
        // Out parameter: convertToDouble writes the number into argument[0] and reports whether it
        // converted; values that do not convert are skipped.
        double[] argument = new double[] {
                0.0
            };
        List<Double> valueList = new ArrayList<Double>();

        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof RangeReference) {
                Object[] rangeValues = ((RangeReference) args[i]).getValues(true);

                for (int j = 0; j < rangeValues.length; j++) {
                    Object rangeValue = rangeValues[j];

                    if (rangeValue instanceof ErrorValues)
                        return rangeValue;

                    if (SpreadsheetUtils.convertToDouble(rangeValue, argument,
                                singleRowSet))
                        valueList.add(argument[0]);
                }
            } else {
                if (args[i] instanceof ErrorValues)
                    return args[i];

                if (SpreadsheetUtils.convertToDouble(args[i], argument,
                            singleRowSet))
                    valueList.add(argument[0]);
            }
        }

        // a sample (modes 0 and 2) needs two values, a population (modes 1 and 3) one
        if (valueList.size() <= (getMode() % 2 == 0 ? 1 : 0))
            return ErrorValues.DIV_ZERO_ERROR;

        double[] values = new double[valueList.size()];

        for (int k = 0; k < valueList.size(); k++)
            values[k] = valueList.get(k).doubleValue();

        // Example: a single value passes the count check above only in modes 1 and 3; in mode 0 it
        // returns DIV_ZERO_ERROR before reaching here.
        switch (getMode()) {
        case 0:

            //sample standard deviation
            return SpreadsheetUtils.numberOrError(MathUtil.sampleStdDev(values));

        case 1:

            //population standard deviation
            return SpreadsheetUtils.numberOrError(MathUtil.populationStdDev(
                    values));

        case 2:

            //sample variance
            return SpreadsheetUtils.numberOrError(MathUtil.sampleVariance(values));

        case 3:

            //population variance
            return SpreadsheetUtils.numberOrError(MathUtil.populationVariance(
                    values));

        // Any mode outside 0 to 3 yields VALUE_ERROR, after the count check has already used the
        // parity of that mode.
        default:
            return ErrorValues.VALUE_ERROR;
        }
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public String getName() {
        return "STDEV";
    }

    /**
     * Accepts any positive count, without comparing it to getMaxArgs.
     */
    @Override
    public boolean acceptsArgCount(int count) {
        return count > 0;
    }

    /**
     * Mode 0 selects the sample standard deviation; subclasses override this to choose another
     * case of the switch in evaluate.
     */
    protected int getMode() {
        return 0;
    }
}
