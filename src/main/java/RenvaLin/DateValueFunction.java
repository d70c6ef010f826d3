package RenvaLin;

/**
 * DATEVALUE(date_text): the serial number of the date written in the text (its time
 * part dropped); #VALUE! for anything else.
 */
class DateValueFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "DATEVALUE";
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
        double[] serial = { 0 };
        if (!(args[0] instanceof String) || !ExcelUtils.tryParseDate(((String) args[0]).trim(), serial, is1904)) {
            return ErrorValues.VALUE_ERROR;
        }
        return SpreadsheetUtils.numberOrError(Math.floor(serial[0]));
    }
}
