package RenvaLin;

/**
 * A script function applied to a value: the first argument is the value, the others are the
 * function's parameters, as in [value | name(param, ...)].
 */
public abstract class AbstractFunction implements Function {
  @Override
  public String evaluate(String[] args) throws ConfigException {
    if (args == null || args.length == 0) {
      throw new ProviderException(StringUtil.nameOf(this), "The value to apply the function to is missing.");
    }
    String[] params = new String[args.length - 1];
    System.arraycopy(args, 1, params, 0, params.length);
    return evaluate(args[0], params);
  }

  /** The result for the value with the parameters. */
  public abstract String evaluate(String value, String[] params) throws ConfigException;
}
