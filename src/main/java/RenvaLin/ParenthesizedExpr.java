package RenvaLin;

/**
 * A formula node for an expression written in parentheses; it keeps them in the
 * formula text.
 */
class ParenthesizedExpr extends FormulaValue {
    private FormulaValue inner;

    public ParenthesizedExpr(FormulaValue inner, SpreadSheet context) {
        super(context);
        this.inner = inner;
    }

    public FormulaValue getInner() {
        return inner;
    }

    @Override
    protected Object evaluateWith(int row, int col, int sheet, FormatCursor cursor) {
        return inner.evaluateWith(row, col, sheet, cursor);
    }

    @Override
    public String getText(int row, int col, int sheet) {
        return "(" + inner.getText(row, col, sheet) + ")";
    }

    @Override
    public FormulaValue resolve(int row, int col, int sheet) {
        inner = inner.resolve(row, col, sheet);
        return this;
    }

    @Override
    public void onEnter(SpreadSheet.Cell cell) {
        inner.onEnter(cell);
    }

    @Override
    public void onLeave(SpreadSheet.Cell cell) {
        inner.onLeave(cell);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new ParenthesizedExpr((FormulaValue) inner.clone(), context);
    }

    @Override
    public void validate() throws FormulaParseException {
        inner.validate();
    }
}
