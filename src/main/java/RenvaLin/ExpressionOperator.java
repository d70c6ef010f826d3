package RenvaLin;

/**
 * The EXPR function: applies a binary operator to two operands, or
 * evaluates a single expression string.
 */
public class ExpressionOperator extends BaseSqlFunction {

    private boolean expressionFlag;

    public ExpressionOperator() {
        this(false);
    }

    public ExpressionOperator(boolean expressionFlag) {
        super("EXPR", -99, 1, 3);
        this.expressionFlag = expressionFlag;
    }

    @Override
    public boolean hasExpressionFlag() {
        return expressionFlag;
    }

    /**
     * Parse string operator to set type.
     *
     * @return operator object.
     */
    public static ArithmeticOperator parseOperator(String value) throws Exception {
        if (value.equals("||")) {
            return ArithmeticOperator.CONCAT;
        }
        if (value.equals("+")) {
            return ArithmeticOperator.PLUS;
        }
        if (value.equals("-")) {
            return ArithmeticOperator.MINUS;
        }
        if (value.equals("*")) {
            return ArithmeticOperator.MULTIPLY;
        }
        if (value.equals("/")) {
            return ArithmeticOperator.DIVIDE;
        }
        if (value.equals("%")) {
            return ArithmeticOperator.MODULO;
        }
        if (value.equals("&")) {
            return ArithmeticOperator.BitwiseAND;
        }
        throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Invalid expression syntax {0}.", new Object[]{value}), new Object[0]);
    }

    @Override
    public Object evaluate(EvalContext2 evalContext, Object[] args) throws Exception {
        checkArgs(args);

        if (args.length != 3) {
            if (args[0] instanceof String) {
                String expression = (String) args[0];
                if (StringUtil.isEmpty(expression)) {
                    return expression;
                }
                else {
                    try {
                        return ExpressionParser.parse(expression).evaluate(null);
                    } catch (final CodedException e) {
                        // show the expression with a caret under the error position
                        StringBuilder sb = new StringBuilder();
                        if (e.getCode() > 0) {
                            sb.append(StringUtil.LINE_SEPARATOR).append(expression).append(StringUtil.LINE_SEPARATOR);
                            for (int i = 0; i < e.getCode() - 1; i++) {
                                sb.append(" ");
                            }
                            sb.append("^");
                        }
                        throw ExceptionMessages.newException("Function", ExceptionMessages.formatMessage("Invalid expression syntax {0}.", new Object[]{sb.toString()}), new Object[0]);
                    }
                }
            } else {
                return args[0];
            }
        }

        ArithmeticOperator op = parseOperator(args[0] != null ? args[0] + "" : "");
        TypedValue a;
        TypedValue b;
        if (isNull(args[1])) {
            a = new TypedValue(ValueType.NULL, null);
        } else {
            a = TypedValueConverter.toValue(args[1]);
        }
        if (isNull(args[2])) {
            b = new TypedValue(ValueType.NULL, null);
        } else {
            b = TypedValueConverter.toValue(args[2]);
        }

        TypedValue result = OperatorEvaluator.apply(op, a, b);
        if (result.getType() == ValueType.NULL) {
            return null;
        }
        return result.getValue();

    }
}
