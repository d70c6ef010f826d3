package RenvaLin;

/**
 * A script function that takes all its arguments as parameters, without a value to apply to.
 */
public abstract class ScalarFunction implements Function {
  @Override
  public abstract String evaluate(String[] params) throws ProviderException;
}
