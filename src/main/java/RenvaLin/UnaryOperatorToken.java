package RenvaLin;

/**
 * A unary operator of a formula: the prefix signs and the postfix percent.
 * getTypeCode() is its precedence (see BinaryOperatorToken).
 */
abstract class UnaryOperatorToken extends Token {
    public static final UnaryOperatorToken UNARY_MINUS = new NegateFunction();
    public static final UnaryOperatorToken UNARY_PLUS = new Plus();
    public static final UnaryOperatorToken PERCENT = new Percent();

    /** Applies the operator to the evaluated operand args[0]. */
    public abstract Object evaluate(Object[] args, boolean is1904);

    /** The operator as written in a formula. */
    public abstract String getSymbol();

    @Override
    public String getName() {
        return getSymbol();
    }

    /** Whether the operator is written after its operand. */
    public boolean isPostfix() {
        return this == PERCENT;
    }

    private static class Plus extends UnaryOperatorToken {
        @Override
        public Object evaluate(Object[] args, boolean is1904) {
            return args[0];
        }

        @Override
        public String getSymbol() {
            return "+";
        }

        @Override
        public int getTypeCode() {
            return 6;
        }
    }

    private static class Percent extends UnaryOperatorToken {
        @Override
        public Object evaluate(Object[] args, boolean is1904) {
            double[] num = { 0 };
            if (!SpreadsheetUtils.convertToDouble(args[0], num, is1904)) {
                return ErrorValues.VALUE_ERROR;
            }
            return SpreadsheetUtils.numberOrError(num[0] / 100.0);
        }

        @Override
        public String getSymbol() {
            return "%";
        }

        @Override
        public int getTypeCode() {
            return 5;
        }
    }
}
