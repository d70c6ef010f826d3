/*
 * Spreadsheet TAN function on one numeric argument.
 */
package RenvaLin;

class TanFunction2 extends ContextFreeFunction {
    //***************************************************************
    // Public methods
    //***************************************************************

    @Override
    public Object evaluate(Object args[], boolean isLike) {
        // The one-element array receives the converted number. A failed conversion gives
        // VALUE_ERROR, and numberOrError checks the tangent before it is returned.
        double value[] = { 0 };
        if (!SpreadsheetUtils.convertToDouble(args[0], value, isLike))
            return ErrorValues.VALUE_ERROR;
        
        return SpreadsheetUtils.numberOrError(Math.tan(value[0]));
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
    public String getName() {
        return "TAN";
    }
}
