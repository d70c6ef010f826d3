/*
 * Returns the value with String.trim applied and ignores params; a null value throws
 * NullPointerException.
 */
package RenvaLin;

/**
 * TRIM string function implementation.
 */
public class TrimFunction extends AbstractFunction implements Function
{
  @Override
  public String evaluate(String value, String[] params) throws ProviderException
  {
    return value.trim();
  }
}
