package RenvaLin;

import java.util.regex.Pattern;

/**
 * COUNTIF(range, criteria): how many values of the range meet the criteria. The criteria
 * is a value (5, TRUE, "abc") or a text starting with a comparison ("&gt;=5", "&lt;&gt;abc");
 * text matches ignore case and take the wildcards * and ? (~ escapes them).
 */
class CountIfFunction extends ContextFreeFunction {
    @Override
    public String getName() {
        return "COUNTIF";
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public Object evaluate(Object[] args, boolean is1904) {
        Object[] values = args[0] instanceof RangeReference ? ((RangeReference) args[0]).getValues(false)
                : new Object[] { args[0] };
        int count = 0;
        for (int i = 0; i < values.length; i++) {
            if (matches(values[i], args[1], is1904)) {
                count++;
            }
        }
        return Double.valueOf(count);
    }

    /** Whether value meets the COUNTIF/SUMIF criteria. */
    static boolean matches(Object value, Object criteria, boolean is1904) {
        if (criteria instanceof RangeReference) {
            Object[] first = ((RangeReference) criteria).getValues(false);
            criteria = first.length > 0 ? first[0] : null;
        }
        CompareOp op = CompareOp.EQUAL;
        String operand;
        if (criteria instanceof String) {
            op = CompareOp.fromSymbol((String) criteria);
            operand = ((String) criteria).substring(op.getSymbol().length());
        } else if (criteria instanceof Boolean || criteria instanceof ErrorValues) {
            operand = SpreadsheetUtils.toText(criteria);
        } else {
            double[] num = { 0 };
            SpreadsheetUtils.convertToDouble(criteria, num, is1904);
            return compareNumber(value, op, num[0], is1904);
        }
        boolean blank = value == null || "".equals(value);
        if (operand.length() == 0) {
            // "" and "=" ask for empty cells, "<>" for cells that are not empty
            return op == CompareOp.NOT_EQUAL ? !blank : (op.getCode() <= 1 && blank);
        }
        double[] num = { 0 };
        if (ExcelUtils.tryParseDouble(operand, num) || ExcelUtils.tryParseDate(operand, num, is1904)) {
            return compareNumber(value, op, num[0], is1904);
        }
        if (operand.equalsIgnoreCase("TRUE") || operand.equalsIgnoreCase("FALSE")) {
            if (!(value instanceof Boolean)) {
                return op == CompareOp.NOT_EQUAL;
            }
            return op.test(((Boolean) value).booleanValue() == operand.equalsIgnoreCase("TRUE"));
        }
        ErrorValues error = ErrorValues.fromString(operand);
        if (error != null) {
            return op.test(value == error);
        }
        if (op.getCode() <= 2) {
            boolean match = value instanceof String
                    && Pattern.compile(SpreadsheetUtils.wildcardToRegex(operand), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
                            .matcher((String) value).matches();
            return op == CompareOp.NOT_EQUAL ? !match : match;
        }
        return value instanceof String && op.test(((String) value).compareToIgnoreCase(operand));
    }

    /** Numbers and dates compare by value (ThresholdFilter); a text only equals a number it spells. */
    private static boolean compareNumber(Object value, CompareOp op, double criteria, boolean is1904) {
        if (value == null || value instanceof Boolean || value instanceof ErrorValues) {
            return op == CompareOp.NOT_EQUAL;
        }
        return new ThresholdFilter(op, criteria, is1904).accept(value);
    }
}
