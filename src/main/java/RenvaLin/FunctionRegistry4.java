package RenvaLin;

import java.sql.Types;
import java.util.Vector;

/**
 * The SQL functions a connection's statements may call (ConnectionBase.getFunctions), resolved by
 * name and argument count. A name is looked up as "RSSBUS.FORMATTERS." + NAME in FunctionRegistry3
 * (which falls back to BaseFunctionRegistry) and in the function groups registered with
 * ArgumentList.register. Where a name is a script formatter's as well, the SQL function is registered
 * as NAME2 (DATE_TRUNC2, YEAR2, ISNULL2...), so NAME2 is tried before NAME, and of the two the one that
 * takes the given number of arguments is chosen (ATAN with one argument is not ATAN2).
 *
 * SQL functions (BaseSqlFunction) are created as they are; a script formatter (Function) is called
 * with its arguments as text; a date range (DateRangeFunction: TODAY, THIS_YEAR...) gives the start
 * of its range.
 */
class FunctionRegistry4 {
  static final String PREFIX = "RSSBUS.FORMATTERS.";

  private final Capabilities capabilities;
  private final String dialect;

  /**
   * @param capabilities the connection, whose date converter the date ranges use
   * @param dialect the SQL dialect of the statements, null for the default one
   */
  public FunctionRegistry4(Capabilities capabilities, String dialect) {
    this.capabilities = capabilities;
    this.dialect = dialect;
  }

  public String getDialect() {
    return dialect;
  }

  /**
   * The function a call of a statement runs. An unknown name, or an argument count the function does
   * not take, gives the error (the function's own message for the count).
   */
  public BaseSqlFunction findFunction(FunctionCall call) throws ProviderException {
    int count = call.getArguments().size();
    BaseSqlFunction function = find(call.getName(), count, null);
    if (function instanceof UnresolvedFunction) {
      throw ((UnresolvedFunction) function).toException();
    }
    function.checkArgs(new Object[count]);
    return function;
  }

  /** The function a call runs, or an UnresolvedFunction (isSupported() false) when there is none. */
  public BaseSqlFunction lookup(FunctionCall call) {
    return find(call.getName(), call.getArguments().size(), null);
  }

  /**
   * The function of the name (any case) that takes argCount arguments; when none of that name takes
   * that many, the first of the name (a call then fails with its own message); when there is none
   * of that name, an UnresolvedFunction.
   *
   * @param kind the kind of function wanted (BaseSqlFunction, Function, DateRangeFunction...), null for any
   */
  public BaseSqlFunction find(String name, int argCount, Class<?> kind) {
    String upper = name == null ? "" : name.trim().toUpperCase();
    BaseSqlFunction first = null;
    Vector<Class<?>> classes = candidates(upper);
    for (int i = 0; i < classes.size(); i++) {
      Class<?> c = classes.get(i);
      if (kind != null && !kind.isAssignableFrom(c)) {
        continue;
      }
      BaseSqlFunction function = create(upper, c);
      if (function == null) {
        continue;
      }
      if (argCount >= function.getMinArgs() && (function.getMaxArgs() < 0 || argCount <= function.getMaxArgs())) {
        return function;
      }
      if (first == null) {
        first = function;
      }
    }
    return first != null ? first : new UnresolvedFunction(name, argCount);
  }

  /** The classes registered for the name: NAME2, NAME, then those of the registered function groups. */
  private Vector<Class<?>> candidates(String upper) {
    Vector<Class<?>> classes = new Vector<Class<?>>();
    if (upper.length() == 0) {
      return classes;
    }
    add(classes, FunctionRegistry3.getFunctionClass(PREFIX + upper + "2"));
    add(classes, FunctionRegistry3.getFunctionClass(PREFIX + upper));
    Object[] sets = ArgumentList.getFunctionSets();
    for (int i = 0; i < sets.length; i++) {
      if (sets[i] instanceof FunctionGroup) {
        add(classes, ((FunctionGroup) sets[i]).getFunctionClass(upper));
      }
    }
    return classes;
  }

  private static void add(Vector<Class<?>> classes, Class<?> c) {
    if (c != null && !classes.contains(c)) {
      classes.add(c);
    }
  }

  /** A new function of the class, or null when the class is not one the registry can call. */
  private BaseSqlFunction create(String name, Class<?> c) {
    try {
      if (BaseSqlFunction.class.isAssignableFrom(c)) {
        return (BaseSqlFunction) c.getDeclaredConstructor().newInstance();
      }
      if (Function.class.isAssignableFrom(c)) {
        return new ScriptCall(name, (Function) c.getDeclaredConstructor().newInstance());
      }
      if (DateRangeFunction.class.isAssignableFrom(c)) {
        return new RangeCall((DateRangeFunction) c.getDeclaredConstructor(Capabilities.class).newInstance(capabilities));
      }
    } catch (ReflectiveOperationException e) {
      // a class that can't be created is not a function of this registry
    }
    return null;
  }

  /** A script formatter called as an SQL function: the arguments as text, the result as text. */
  static class ScriptCall extends BaseSqlFunction {
    private final Function function;

    ScriptCall(String name, Function function) {
      super(name, Types.VARCHAR, 0, -1);
      this.function = function;
    }

    public Function getFunction() {
      return function;
    }

    @Override
    public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
      int count = args == null ? 0 : args.length;
      String[] values = new String[count];
      for (int i = 0; i < count; i++) {
        values[i] = converter.asString(args[i], null);
      }
      return function.evaluate(values);
    }
  }

  /** A date range called as an SQL function: the start of the range (TODAY() is today at midnight). */
  static class RangeCall extends BaseSqlFunction {
    private final DateRangeFunction range;

    RangeCall(DateRangeFunction range) {
      super(range.getName(), Types.TIMESTAMP, range.getMinArgs(), range.getMaxArgs());
      this.range = range;
    }

    /** The range, whose start and end a condition on it uses. */
    public DateRangeFunction getRange() {
      return range;
    }

    @Override
    public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception {
      checkArgs(args);
      range.setArguments(args == null ? new Object[0] : args);
      TypedValue start = range.getStart();
      return start == null ? null : start.getValue();
    }
  }
}
