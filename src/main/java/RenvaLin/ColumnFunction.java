package RenvaLin;

/**
 * COLUMN([reference]): the 1-based column number of the reference, or of the formula's
 * own cell without one.
 */
class ColumnFunction extends RowFunction {
    @Override
    public String getName() {
        return "COLUMN";
    }

    @Override
    protected int firstIndex(CellRange2 range) {
        return range.getFirstColumn();
    }

    @Override
    public Object evaluateWithContext(Object[] args, int row, int col) {
        if (args.length == 0) {
            return Double.valueOf(col + 1);
        }
        return evaluate(args, false);
    }
}
