package RenvaLin;

/**
 * AND(logical1, ...): TRUE when every logical value is TRUE. Texts and empty cells in
 * ranges are skipped; without any logical value the result is #VALUE!.
 */
class AndFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "AND";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    /** The value when no argument decides otherwise: TRUE for AND, FALSE for OR. */
    protected boolean getIdentity() {
        return true;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        boolean identity = getIdentity();
        boolean found = false;
        boolean result = identity;
        boolean[] b = { false };
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof RangeReference) {
                Object[] values = ((RangeReference) args[i]).getValues(true);
                for (int j = 0; j < values.length; j++) {
                    if (values[j] instanceof ErrorValues) {
                        return values[j];
                    }
                    if ((values[j] instanceof Boolean || SpreadsheetUtils.isNumericValue(values[j]))
                            && SpreadsheetUtils.convertToBoolean(values[j], b, is1904)) {
                        found = true;
                        if (b[0] != identity) {
                            result = !identity;
                        }
                    }
                }
            } else if (args[i] != null) {
                if (!SpreadsheetUtils.convertToBoolean(args[i], b, is1904)) {
                    return ErrorValues.VALUE_ERROR;
                }
                found = true;
                if (b[0] != identity) {
                    result = !identity;
                }
            }
        }
        return found ? Boolean.valueOf(result) : ErrorValues.VALUE_ERROR;
    }
}
