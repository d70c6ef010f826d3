package RenvaLin;

/**
 * TRIM string function implementation.
 */
public class TrimFunction extends AbstractFunction implements Function
{
  @Override
  public String evaluate(String arg1, String[] params) throws ProviderException
  {
    return arg1.trim();
  }
}
