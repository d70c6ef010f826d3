/*
 * Spreadsheet ROWS function that returns the row count of a single range reference argument.
 */
package RenvaLin;

class RowCountFunction extends ContextFreeFunction {
    //***************************************************************
    // Public methods
    //***************************************************************

    @Override
    public boolean acceptsArgCount(int argCount) {
        // Any argument count is accepted here, while getMinArgs and getMaxArgs both report 1.
        return true;
    }

    @Override
    public Object evaluate(Object args[], boolean isLike) {
        // A first argument that isn't a range, such as a plain number, gives VALUE_ERROR rather
        // than throwing.
        if (!(args[0] instanceof RangeReference))
            return ErrorValues.VALUE_ERROR;
        
        return new Integer(((RangeReference)args[0]).getRowCount());
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public boolean takesReference(int index) {
        return true;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public String getName() {
        return "ROWS";
    }

    @Override
    public boolean isVariableLength() {
        return true;
    }
}
