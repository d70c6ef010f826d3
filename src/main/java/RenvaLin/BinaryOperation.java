package RenvaLin;

/**
 * A formula node applying an infix operator to two operands, e.g. A1+1 or "a"&B2.
 */
class BinaryOperation extends FormulaValue {
    private BinaryOperatorToken operator;
    private FormulaValue left;
    private FormulaValue right;

    public BinaryOperation(BinaryOperatorToken operator, FormulaValue left, FormulaValue right, SpreadSheet context) {
        super(context);
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public BinaryOperatorToken getOperator() {
        return operator;
    }

    public FormulaValue getLeft() {
        return left;
    }

    public FormulaValue getRight() {
        return right;
    }

    @Override
    protected Object evaluateWith(int row, int col, int sheet, FormatCursor cursor) {
        Object a = toScalar(left.evaluateWith(row, col, sheet, cursor), row, col);
        if (a == FormulaValue.SENTINEL || a instanceof ErrorValues) {
            return a;
        }
        Object b = toScalar(right.evaluateWith(row, col, sheet, cursor), row, col);
        if (b == FormulaValue.SENTINEL || b instanceof ErrorValues) {
            return b;
        }
        return operator.evaluate(new Object[] { a, b }, context.ignoreErrors);
    }

    /**
     * The single value an operand stands for when an operator needs a scalar: a one-cell
     * range gives its value, a one-column (one-row) range the value in the formula's row
     * (column), an array its first item; any other range gives #VALUE!.
     */
    static Object toScalar(Object value, int row, int col) {
        if (!(value instanceof RangeReference)) {
            return value;
        }
        RangeReference ref = (RangeReference) value;
        Object[] values = ref.getValues(false);
        if (values.length == 0) {
            return null;
        }
        if (ref.hasArrayData() || values.length == 1) {
            return values[0];
        }
        CellRange2 range = ref.getRange();
        int index = -1;
        if (ref.getColumnCount() == 1 && row >= range.getFirstRow() && row <= range.getLastRow()) {
            index = row - range.getFirstRow();
        } else if (ref.getRowCount() == 1 && col >= range.getFirstColumn() && col <= range.getLastColumn()) {
            index = col - range.getFirstColumn();
        }
        if (index < 0) {
            return ErrorValues.VALUE_ERROR;
        }
        // a formula cell of the range not calculated yet leaves its value out
        return index < values.length ? values[index] : FormulaValue.SENTINEL;
    }

    @Override
    public String getText(int row, int col, int sheet) {
        return left.getText(row, col, sheet) + operator.getSymbol() + right.getText(row, col, sheet);
    }

    @Override
    public FormulaValue resolve(int row, int col, int sheet) {
        left = left.resolve(row, col, sheet);
        right = right.resolve(row, col, sheet);
        return this;
    }

    @Override
    public void onEnter(SpreadSheet.Cell cell) {
        left.onEnter(cell);
        right.onEnter(cell);
    }

    @Override
    public void onLeave(SpreadSheet.Cell cell) {
        left.onLeave(cell);
        right.onLeave(cell);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new BinaryOperation(operator, (FormulaValue) left.clone(), (FormulaValue) right.clone(), context);
    }

    @Override
    public void validate() throws FormulaParseException {
        left.validate();
        right.validate();
    }
}
