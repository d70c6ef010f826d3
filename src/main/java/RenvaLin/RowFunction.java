package RenvaLin;

/**
 * ROW([reference]): the 1-based row number of the reference, or of the formula's own
 * cell without one. It needs the cell position, so the formula engine calls
 * evaluateWithContext.
 */
class RowFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "ROW";
    }

    @Override
    public int getMinArgs() {
        return 0;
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
    public boolean isDeterministic() {
        return false;
    }

    /** The 0-based index this function reports from a range. */
    protected int firstIndex(CellRange2 range) {
        return range.getFirstRow();
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        if (args.length > 0 && args[0] instanceof RangeReference && !((RangeReference) args[0]).hasArrayData()) {
            return Double.valueOf(firstIndex(((RangeReference) args[0]).getRange()) + 1);
        }
        return ErrorValues.VALUE_ERROR;
    }

    /** row and col are the 0-based position of the formula's cell. */
    @Override
    public Object evaluateWithContext(Object[] args, int row, int col) {
        if (args.length == 0) {
            return Double.valueOf(row + 1);
        }
        return evaluate(args, false);
    }
}
