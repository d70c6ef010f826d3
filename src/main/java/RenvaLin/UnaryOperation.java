package RenvaLin;

/**
 * A formula node applying a unary operator to one operand: -A1, +2 or 50%.
 */
class UnaryOperation extends FormulaValue {
    private UnaryOperatorToken operator;
    private FormulaValue operand;

    public UnaryOperation(UnaryOperatorToken operator, FormulaValue operand, SpreadSheet context) {
        super(context);
        this.operator = operator;
        this.operand = operand;
    }

    public UnaryOperatorToken getOperator() {
        return operator;
    }

    public FormulaValue getOperand() {
        return operand;
    }

    @Override
    protected Object evaluateWith(int row, int col, int sheet, FormatCursor cursor) {
        Object value = BinaryOperation.toScalar(operand.evaluateWith(row, col, sheet, cursor), row, col);
        if (value == FormulaValue.SENTINEL || value instanceof ErrorValues) {
            return value;
        }
        return operator.evaluate(new Object[] { value }, context.ignoreErrors);
    }

    @Override
    public String getText(int row, int col, int sheet) {
        if (operator.isPostfix()) {
            return operand.getText(row, col, sheet) + operator.getSymbol();
        }
        return operator.getSymbol() + operand.getText(row, col, sheet);
    }

    @Override
    public FormulaValue resolve(int row, int col, int sheet) {
        operand = operand.resolve(row, col, sheet);
        return this;
    }

    @Override
    public void onEnter(SpreadSheet.Cell cell) {
        operand.onEnter(cell);
    }

    @Override
    public void onLeave(SpreadSheet.Cell cell) {
        operand.onLeave(cell);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new UnaryOperation(operator, (FormulaValue) operand.clone(), context);
    }

    @Override
    public void validate() throws FormulaParseException {
        operand.validate();
    }
}
