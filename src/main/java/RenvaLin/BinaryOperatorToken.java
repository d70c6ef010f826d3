package RenvaLin;

/**
 * An infix operator of a formula. getTypeCode() is its precedence: the parser reduces
 * pending operators of the same or a higher code before pushing a new one, so all
 * operators are left-associative, as in Excel.
 */
abstract class BinaryOperatorToken extends Token {
    public static final BinaryOperatorToken RANGE = new ColonOperator();
    public static final BinaryOperatorToken INTERSECTION = new IntersectionOperator();
    public static final BinaryOperatorToken UNION = new Union();
    public static final BinaryOperatorToken POWER = new Arithmetic("^", 4);
    public static final BinaryOperatorToken MULTIPLY = new Arithmetic("*", 3);
    public static final BinaryOperatorToken DIVIDE = new Arithmetic("/", 3);
    public static final BinaryOperatorToken ADD = new AddOperator();
    public static final BinaryOperatorToken SUBTRACT = new SubtractOperator();
    public static final BinaryOperatorToken CONCAT = new Concat();
    public static final BinaryOperatorToken EQUAL = new Comparison("=");
    public static final BinaryOperatorToken NOT_EQUAL = new NotEqualsFunction();
    public static final BinaryOperatorToken LESS = new Comparison("<");
    public static final BinaryOperatorToken LESS_EQUAL = new Comparison("<=");
    public static final BinaryOperatorToken GREATER = new Comparison(">");
    public static final BinaryOperatorToken GREATER_EQUAL = new Comparison(">=");

    /** Applies the operator to the two evaluated operands. */
    public abstract Object evaluate(Object[] args, boolean is1904);

    /** The operator as written in a formula. */
    public abstract String getSymbol();

    @Override
    public String getName() {
        return getSymbol();
    }

    private static class Arithmetic extends BinaryOperatorToken {
        private final String symbol;
        private final int precedence;

        Arithmetic(String symbol, int precedence) {
            this.symbol = symbol;
            this.precedence = precedence;
        }

        @Override
        public Object evaluate(Object[] args, boolean is1904) {
            double[] a = { 0 };
            double[] b = { 0 };
            if (!SpreadsheetUtils.convertToDouble(args[0], a, is1904)
                    || !SpreadsheetUtils.convertToDouble(args[1], b, is1904)) {
                return ErrorValues.VALUE_ERROR;
            }
            switch (symbol.charAt(0)) {
            case '*':
                return SpreadsheetUtils.numberOrError(a[0] * b[0]);
            case '/':
                if (b[0] == 0) {
                    return ErrorValues.DIV_ZERO_ERROR;
                }
                return SpreadsheetUtils.numberOrError(a[0] / b[0]);
            default:
                if (a[0] == 0 && b[0] == 0) {
                    return ErrorValues.NUM_ERROR;
                }
                if (a[0] == 0 && b[0] < 0) {
                    return ErrorValues.DIV_ZERO_ERROR;
                }
                return SpreadsheetUtils.numberOrError(Math.pow(a[0], b[0]));
            }
        }

        @Override
        public String getSymbol() {
            return symbol;
        }

        @Override
        public int getTypeCode() {
            return precedence;
        }
    }

    private static class Concat extends BinaryOperatorToken {
        @Override
        public Object evaluate(Object[] args, boolean is1904) {
            return SpreadsheetUtils.toText(args[0]) + SpreadsheetUtils.toText(args[1]);
        }

        @Override
        public String getSymbol() {
            return "&";
        }

        @Override
        public int getTypeCode() {
            return 1;
        }
    }

    /** =, <, <=, >, >=: numbers compare as numbers, anything beside text as text (as NotEqualsFunction). */
    private static class Comparison extends BinaryOperatorToken {
        private final String symbol;

        Comparison(String symbol) {
            this.symbol = symbol;
        }

        @Override
        public Object evaluate(Object[] args, boolean is1904) {
            int c;
            if (!(args[0] instanceof String) && !(args[1] instanceof String)) {
                double[] a = { 0 };
                double[] b = { 0 };
                if (!SpreadsheetUtils.convertToDouble(args[0], a, is1904)
                        || !SpreadsheetUtils.convertToDouble(args[1], b, is1904)) {
                    return ErrorValues.VALUE_ERROR;
                }
                c = Double.compare(a[0], b[0]);
            } else {
                c = SpreadsheetUtils.toText(args[0]).compareToIgnoreCase(SpreadsheetUtils.toText(args[1]));
            }
            if (symbol.equals("=")) {
                return Boolean.valueOf(c == 0);
            } else if (symbol.equals("<")) {
                return Boolean.valueOf(c < 0);
            } else if (symbol.equals("<=")) {
                return Boolean.valueOf(c <= 0);
            } else if (symbol.equals(">")) {
                return Boolean.valueOf(c > 0);
            }
            return Boolean.valueOf(c >= 0);
        }

        @Override
        public String getSymbol() {
            return symbol;
        }

        @Override
        public int getTypeCode() {
            return 0;
        }
    }

    /** The reference union (A1:B2,D4); a multi-area reference cannot be evaluated to a value. */
    private static class Union extends BinaryOperatorToken {
        @Override
        public Object evaluate(Object[] args, boolean is1904) {
            return ErrorValues.VALUE_ERROR;
        }

        @Override
        public String getSymbol() {
            return ",";
        }

        @Override
        public int getTypeCode() {
            return 7;
        }
    }
}
