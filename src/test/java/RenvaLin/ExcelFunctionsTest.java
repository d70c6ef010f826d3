package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import org.junit.jupiter.api.Test;

public class ExcelFunctionsTest {

    private static Object call(ContextFreeFunction f, Object... args) {
        return f.evaluate(args, false);
    }

    private static double serial(Object date) {
        return DateUtil.toExcelSerial((Date) date, false);
    }

    @Test
    public void lcmAndFactDouble() {
        assertEquals(12, call(new LcmFunction(), 4.0, 6.0));
        assertEquals(0, call(new LcmFunction(), 0.0, 5.0));
        assertEquals(6, call(new LcmFunction(), 3.7, "2")); // numbers truncated, numeric text coerced
        assertEquals(65536, call(new LcmFunction(), 65536.0, 65536.0)); // no int overflow on the way
        assertSame(ErrorValues.NUM_ERROR, call(new LcmFunction(), -2.0, 3.0));
        assertSame(ErrorValues.VALUE_ERROR, call(new LcmFunction(), "abc"));
        assertSame(ErrorValues.DIV_ZERO_ERROR, call(new LcmFunction(), ErrorValues.DIV_ZERO_ERROR, 2.0));

        assertEquals(48.0, call(new FactDoubleFunction(), 6.0));
        assertEquals(105.0, call(new FactDoubleFunction(), 7.9));
        assertEquals(1.0, call(new FactDoubleFunction(), 0.0));
        assertSame(ErrorValues.NUM_ERROR, call(new FactDoubleFunction(), -1.0));
        assertSame(ErrorValues.NUM_ERROR, call(new FactDoubleFunction(), 301.0));
        assertSame(ErrorValues.VALUE_ERROR, call(new FactDoubleFunction(), "x"));
    }

    @Test
    public void days360AndEdateOnSerialDates() {
        // 40544 = 2011-01-01, 40908 = 2011-12-31, 40573 = 2011-01-30, 40575 = 2011-02-01
        assertEquals(360.0, call(new Days360Function(), 40544.0, 40908.0));        // US: 31st after a day < 30 -> 1st of next month
        assertEquals(359.0, call(new Days360Function(), 40544.0, 40908.0, true));  // European: 31st -> 30th
        assertEquals(1.0, call(new Days360Function(), 40573.0, 40575.0));
        assertEquals(-359.0, call(new Days360Function(), 40908.0, 40544.0));
        assertSame(ErrorValues.VALUE_ERROR, call(new Days360Function(), "no date", 40544.0));
        assertSame(ErrorValues.VALUE_ERROR, call(new Days360Function(), 40544.0, 40908.0, "maybe"));

        Object eom = call(new EdateFunction(), 40574.0, 1.0);  // 2011-01-31 + 1 month
        assertEquals(40602.0, serial(eom), 1e-9);              // 2011-02-28: clamped to the month's end
        assertEquals(40179.0, serial(call(new EdateFunction(), 40544.0, -12.0)), 1e-9);
        assertSame(ErrorValues.VALUE_ERROR, call(new EdateFunction(), 40544.0, "one"));

        assertEquals(40574.0, serial(call(new DateFunction(), 2011.0, 1.0, 31.0)), 1e-9);  // months are 1-based
        assertEquals(40575.0, serial(call(new DateFunction(), 2011.0, 1.0, 32.0)), 1e-9);  // days carry over
        assertSame(ErrorValues.NUM_ERROR, call(new DateFunction(), 10000.0, 1.0, 1.0));
    }

    @Test
    public void coercionAndErrorValues() {
        assertEquals(4.0, call(new SqrtFunction3(), "16"));
        assertEquals(1.0, call(new SqrtFunction3(), Boolean.TRUE));
        assertSame(ErrorValues.NUM_ERROR, call(new SqrtFunction3(), -1.0));
        assertSame(ErrorValues.VALUE_ERROR, call(new SqrtFunction3(), "sixteen"));
        assertEquals("bcd", call(new MidFunction(), "abcdef", 2.0, 3.0));
        assertSame(ErrorValues.VALUE_ERROR, call(new MidFunction(), "abc", 0.0, 1.0));
        assertEquals("true", call(new LowerFunction(), Boolean.TRUE));
        assertEquals("bc", call(new RightFunction(), "abc", 2.0));
        assertEquals("c", call(new RightFunction(), "abc"));
        assertSame(ErrorValues.VALUE_ERROR, call(new RightFunction(), "abc", -1.0));
        assertEquals(6.0, call(new SumFunction3(), 1.0, "2", Boolean.TRUE, 2.0));
        assertSame(ErrorValues.VALUE_ERROR, call(new SumFunction3(), 1.0, "two"));
        assertSame(ErrorValues.NUM_ERROR, call(new PowerFunction3(), 0.0, 0.0));
        assertSame(ErrorValues.DIV_ZERO_ERROR, call(new PowerFunction3(), 0.0, -1.0));
        assertSame(ErrorValues.DIV_ZERO_ERROR, call(new LogFunction2(), 8.0, 1.0));
        assertEquals(3.0, (Double) call(new LogFunction2(), 8.0, 2.0), 1e-12);
        assertEquals(3, call(new FindFunction2(), "c", "abcabc"));
        assertEquals(6, call(new FindFunction2(), "c", "abcabc", 4.0));
        assertSame(ErrorValues.VALUE_ERROR, call(new FindFunction2(), "C", "abc")); // case-sensitive
        assertEquals("a b c", call(new TrimFunction3(), "  a   b c "));
        assertEquals(0.5, call(new TimeFunction2(), 12.0, 0.0, 0.0));
        assertSame(ErrorValues.NUM_ERROR, call(new TimeFunction2(), 0.0, -1.0, 0.0));

        assertSame(ErrorValues.DIV_ZERO_ERROR, ErrorValues.fromString("#div/0!"));
        assertNull(ErrorValues.fromString("#OOPS!"));
        assertEquals("#N/A", SpreadsheetUtils.toText(ErrorValues.NA_ERROR));
    }

    @Test
    public void criteriaPopulationsAndUnknownFunctions() {
        ThresholdFilter atLeastTwo = new ThresholdFilter(CompareOp.fromSymbol(">="), 2, false);
        assertTrue(atLeastTwo.accept(2.0));
        assertFalse(atLeastTwo.accept(1.5));
        assertFalse(atLeastTwo.accept("3"));                       // text only matches = and <>
        assertTrue(new ThresholdFilter(CompareOp.EQUAL, 3, false).accept("3"));
        assertTrue(new ThresholdFilter(CompareOp.NOT_EQUAL, 3, false).accept("abc"));
        RangeReference range = new RangeReference(new Object[][] { { 1.0, "2", null, true, 5.0 } });
        assertEquals(1.0, call(new CountIfFunction(), range, ">1"));   // the text "2" is not a number
        assertEquals(4.0, call(new CountIfFunction(), range, "<>1"));  // blanks and booleans differ from 1

        assertEquals(0.0, call(new StdevpFunction(), 4.0));
        assertEquals(0.0, call(new VarpFunction(), 4.0));
        assertSame(ErrorValues.DIV_ZERO_ERROR, call(new StdevFunction(), 4.0));
        assertSame(ErrorValues.DIV_ZERO_ERROR, call(new VarpFunction(), "x"));
        assertSame(ErrorValues.VALUE_ERROR, call(new SubstituteFunction(), "aaa", "a", "b", 0.0));
        assertEquals("aaa", call(new SubstituteFunction(), "aaa", "", "b", 1.0));
        assertSame(ErrorValues.NAME_ERROR, call(new DefaultFunction(), 1.0, "x"));
        assertSame(ErrorValues.NAME_ERROR, call(new ExcelFunctionBase()));
    }

    @Test
    public void omittedArgumentsInAFormula() {
        SpreadSheet sheet = new SpreadSheet(null);
        FormulaValue text = new ConstantExpression("abc", sheet);
        FormulaValue one = new ConstantExpression(1.0, sheet);
        // RIGHT may leave num_chars empty (counted as 0); MID may not leave start_num empty
        FunctionExpression right = new FunctionExpression(new RightFunction(),
                new FormulaValue[] { text, FormulaValue.ZERO_VALUE }, sheet);
        assertEquals("", right.evaluate(0, 0, 0));
        FunctionExpression mid = new FunctionExpression(new MidFunction(),
                new FormulaValue[] { text, FormulaValue.ZERO_VALUE, one }, sheet);
        assertSame(ErrorValues.VALUE_ERROR, mid.evaluate(0, 0, 0));
        // an error argument stops a non-aggregate function
        FunctionExpression lower = new FunctionExpression(new LowerFunction(),
                new FormulaValue[] { new ConstantExpression(ErrorValues.REF_ERROR, sheet) }, sheet);
        assertSame(ErrorValues.REF_ERROR, lower.evaluate(0, 0, 0));
    }
}
