package RenvaLin;

/**
 * A script function (a formatter, loaded by name through FunctionLoader.loadFormatter): it takes
 * its arguments as text and gives its result as text.
 *
 * The script engine applies a formatter to the values of an attribute with the formatter's
 * parameters ([name | pad(5, 0)]; [name# | median] for all the values of name): evaluate(values,
 * params). Called with its arguments only (an SQL call through FunctionRegistry4) a function gets
 * evaluate(args). A function of one value (AbstractFunction, ScalarFunction) implements
 * evaluate(args) and is applied to the first value, followed by the parameters; a function of all
 * the values (MedianAggregate, ModeFunction, GoogleGaugeImage) implements evaluate(values, params)
 * and takes all its arguments as values when called with arguments only. Each implementation
 * overrides one of the two.
 */
public interface Function {
  /** The result for the arguments: for a formatter of one value, the value and then its parameters. */
  default String evaluate(String[] args) throws ConfigException {
    return evaluate(args == null ? new String[0] : args, new String[0]);
  }

  /** The formatter applied to the values (an empty value when there are none) with its parameters. */
  default String evaluate(String[] values, String[] params) throws ConfigException {
    String[] p = params == null ? new String[0] : params;
    String[] args = new String[p.length + 1];
    args[0] = values != null && values.length > 0 && values[0] != null ? values[0] : "";
    System.arraycopy(p, 0, args, 1, p.length);
    return evaluate(args);
  }
}
