package RenvaLin;

/**
 * A script function (a formatter, loaded by name through FunctionLoader.loadFormatter): it takes
 * its arguments as text and gives its result as text.
 */
public interface Function {
  String evaluate(String[] args) throws ProviderException;
}
