package RenvaLin;

/**
 * A formula node for the literal TRUE or FALSE. (BooleanValue is the lookup value of
 * the Value family.)
 */
class BooleanValue2 extends FormulaValue {
    private boolean value;

    public BooleanValue2(boolean value, SpreadSheet context) {
        super(context);
        this.value = value;
    }

    @Override
    protected Object evaluateWith(int row, int col, int sheet, FormatCursor cursor) {
        return Boolean.valueOf(value);
    }

    @Override
    public String getText(int row, int col, int sheet) {
        return value ? "TRUE" : "FALSE";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new BooleanValue2(value, context);
    }
}
