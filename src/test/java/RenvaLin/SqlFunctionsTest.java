package RenvaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** SQL functions: resolution by name and argument count, their rules and their error messages. */
public class SqlFunctionsTest {
  private final FunctionRegistry4 functions = new ConnectionBase(new Properties()).getFunctions("SQLServer");
  private final EvalContext2 context = () -> new Converter();

  private Object call(String name, Object... args) throws Exception {
    return functions.find(name, args.length, null).evaluate(context, args);
  }

  private String error(String name, Object... args) {
    return assertThrows(ProviderException.class, () -> call(name, args)).getMessage();
  }

  private static FunctionCall callOf(String name, Object... args) {
    ColumnList<Expression2> list = new ColumnList<Expression2>();
    for (Object a : args) {
      list.add(new FormulaValue2(TypedValueConverter.toValue(a)));
    }
    return new FunctionCall(name, list);
  }

  @Test
  public void resolvesByNameAndArgumentCount() throws Exception {
    // the SQL variant registered as NAME2 comes before a script formatter of the name
    assertTrue(functions.find("year", 1, null) instanceof YearFunction);
    assertTrue(functions.find("ISNULL", 2, null) instanceof IsNullFunction2);
    assertTrue(functions.find("date_trunc", 2, null) instanceof DateTruncFunction);
    // ATAN with one argument is not ATAN2
    assertTrue(functions.find("ATAN", 1, null) instanceof AtanFunction2);
    assertTrue(functions.find("ATAN2", 2, null) instanceof Atan2Function);
    // script formatters and date ranges are called as SQL functions
    assertEquals("abc", call("LOWER", "ABC"));
    assertEquals("900150983cd24fb0d6963f7d28e17f72", call("MD5", "abc"));
    BaseSqlFunction today = functions.findFunction(callOf("TODAY"));
    assertEquals(java.sql.Types.TIMESTAMP, today.getDataType());
    CalendarDate start = new Converter().toDate(today.evaluate(null, new Object[0]), null);
    assertEquals(0, start.getHour());
    // unknown names
    assertFalse(functions.lookup(callOf("NO_SUCH_FUNCTION")).isSupported());
    assertEquals("The function 'NOSUCH' with 1 argument(s) is not supported.",
        assertThrows(ProviderException.class, () -> functions.findFunction(callOf("NOSUCH", 1))).getMessage());
    // a wrong count gives the function's own message
    assertEquals("Two parameters are required.",
        assertThrows(ProviderException.class, () -> functions.findFunction(callOf("LEFT", "a"))).getMessage());
  }

  @Test
  public void stringRules() throws Exception {
    assertEquals("bcd", call("SUBSTRING", "abcdef", 2, 3));
    assertEquals("a", call("SUBSTRING", "abc", 0, 2));
    assertEquals(6, call("CHARINDEX", "c", "abcabc", 4));
    assertEquals("aijklmnef", call("STUFF", "abcdef", 2, 3, "ijklmn"));
    assertEquals("R163", call("SOUNDEX", "Robert"));
    assertEquals("L300", call("SOUNDEX", "Lloyd"));
    assertEquals("aef", call("STUFF", "abcdef", 2, 3, null));
    assertEquals(2, call("LEN", "ab  "));
    assertEquals(3, call("PATINDEX", "%ter%", "interesting"));
    assertEquals("axx", call("TRIM", "LEADING", "x", "xxaxx"));
    assertNull(call("UPPER", (Object) null));
  }

  @Test
  public void numericRules() throws Exception {
    assertEquals(2.35, call("ROUND", 2.345, 2));
    assertEquals(2.34, call("ROUND", 2.345, 2, 1));
    assertEquals(1200, call("ROUND", 1234, -2));
    assertEquals(new BigDecimal("2.5"), call("ABS", new BigDecimal("-2.5")));
    assertNull(call("SQRT", -1));
    assertEquals("3", call("STR", 2.5));
    assertEquals("1.15", call("STR", 1.15, 5, 2));
    assertEquals(2.0, call("LOG", 100, 10));
    assertEquals(3, call("EXPR", "7/2"));
    assertEquals(14, call("EXPR", "2*(3+4)"));
  }

  @Test
  public void dateRules() throws Exception {
    assertEquals(1, call("DATEDIFF", "month", "2020-01-31", "2020-02-01"));
    assertEquals(28, call("DATEDIFF", "2021-03-01", "2021-02-01"));
    assertEquals("2020-02-29 00:00:00", call("DATEADD", "month", 1, "2020-01-31").toString());
    assertEquals("2021-02-28 00:00:00", call("EOMONTH", "2021-02-10").toString());
    assertEquals(3, call("QUARTER", "2021-08-04"));
    assertEquals(10, call("WEEK", "2021-03-04"));
    assertEquals("March", call("DATENAME", "month", "2021-03-07"));
    assertEquals("2021-03-14 00:00:00", call("DATE_TRUNC", "week", "2021-03-17").toString());
    assertEquals(500, ((CalendarDate) call("TIMEFROMPARTS", 23, 59, 59, 5, 1)).getMillisecond());
  }

  @Test
  public void nullHandling() throws Exception {
    assertEquals("c", call("COALESCE", null, null, "c"));
    assertNull(call("NULLIF", 1, 1));
    assertEquals("b", call("ISNULL", null, "b"));
    assertEquals(5, call("GREATEST", 1, 5, 3));
    assertNull(call("GREATEST", 1, null));
    assertNull(call("MONTHNAME", "n/a"));
    assertNull(call("DAYNAME", "n/a"));
  }

  @Test
  public void errorMessages() {
    assertEquals("You must specify a positive number for the length.", error("LEFT", "abc", -1));
    assertEquals("Invalid date part string [fortnight],", error("DATEPART", "fortnight", "2021-03-07"));
    assertEquals("Month is not a valid value.", error("DATEFROMPARTS", 2021, 13, 1));
    assertEquals("Value of hour does not fall into the valid range.", error("TIMEFROMPARTS", 25, 0, 0, 0, 0));
    assertEquals("You must set one parameter.", error("UPPER"));
    assertEquals("No parameters are accepted.", error("GETDATE", 1));
    assertTrue(error("EXPR", "1+").startsWith("Invalid expression syntax"));
  }

  @Test
  public void statementValuesBecomeJavaValues() {
    assertEquals(42, TypedValueConverter.toValue(new TypedValue(ValueType.NUMBER, "42")));
    assertEquals(new BigDecimal("1.5"), TypedValueConverter.toValue(new TypedValue(ValueType.NUMBER, "1.5")));
    assertTrue(TypedValueConverter.toValue(new TypedValue(ValueType.DATETIME, "2021-01-02")) instanceof java.sql.Timestamp);
    assertNull(TypedValueConverter.toValue(new TypedValue(ValueType.NULL, null)));
  }
}
