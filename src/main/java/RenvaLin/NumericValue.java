package RenvaLin;

/**
 * A formula node for a number literal.
 */
class NumericValue extends FormulaValue {
    private double value;

    public NumericValue(double value, SpreadSheet context) {
        super(context);
        this.value = value;
    }

    @Override
    protected Object evaluateWith(int row, int col, int sheet, FormatCursor cursor) {
        return Double.valueOf(value);
    }

    @Override
    public String getText(int row, int col, int sheet) {
        return SpreadsheetUtils.toText(Double.valueOf(value));
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new NumericValue(value, context);
    }
}
