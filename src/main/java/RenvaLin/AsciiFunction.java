/*
 * Scalar function returning the numeric UTF-16 code of the single argument's first character as
 * text; for example "A" gives "65", and null or empty gives "0".
 */
package RenvaLin;

public class AsciiFunction
  extends ScalarFunction
  implements Function
{
  @Override
  public String evaluate(String[] args)
    throws ProviderException
  {
    if (args.length != 1) {
      throw ExceptionMessages.newException(StringUtil.nameOf(this), "You must set one parameter.", new Object[0]);
    }
    if (args[0] == null || args[0].isEmpty()) {
      return "0";
    }
    return (int)args[0].charAt(0) + "";
  }
}
