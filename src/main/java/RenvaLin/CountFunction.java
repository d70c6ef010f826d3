package RenvaLin;

/**
 * COUNT(value1, ...): how many numbers there are. In ranges only numbers and dates
 * count; an argument given directly also counts as a logical value or a number in text.
 */
class CountFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "COUNT";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    /** Error values are not counted, and do not stop the count. */
    @Override
    public boolean isAggregate() {
        return true;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        int count = 0;
        double[] dd = { 0 };
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof RangeReference) {
                Object[] values = ((RangeReference) args[i]).getValues(true);
                for (int j = 0; j < values.length; j++) {
                    if (SpreadsheetUtils.isNumericValue(values[j])) {
                        count++;
                    }
                }
            } else if (SpreadsheetUtils.isNumericValue(args[i]) || args[i] instanceof Boolean
                    || (args[i] instanceof String && ExcelUtils.tryParseDouble((String) args[i], dd))) {
                count++;
            }
        }
        return Double.valueOf(count);
    }
}
