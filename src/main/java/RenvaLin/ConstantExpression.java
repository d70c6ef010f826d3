package RenvaLin;

/**
 * A formula node for a fixed value, such as an error literal (#N/A) or the #REF!
 * left by a reference to a missing sheet or a deleted cell.
 */
class ConstantExpression extends FormulaValue {
    private Object value;

    public ConstantExpression(Object value, SpreadSheet context) {
        super(context);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    protected Object evaluateWith(int row, int col, int sheet, FormatCursor cursor) {
        return value;
    }

    @Override
    public String getText(int row, int col, int sheet) {
        return SpreadsheetUtils.toText(value);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new ConstantExpression(value, context);
    }
}
