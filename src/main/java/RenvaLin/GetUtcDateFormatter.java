package RenvaLin;

/**
 * The script function GETUTCDATE([format]) (FunctionRegistry3 registers it under that name): the
 * current date and time in UTC, formatted with the format or as yyyy-MM-dd HH:mm:ss.fff.
 */
public class GetUtcDateFormatter extends ScalarFunction
  implements Function
{
  @Override
  public String evaluate(String[] args) throws ProviderException
  {
    if (args != null && args.length > 1) {
      throw ExceptionMessages.newException("getutcdate", "You must set one parameter.");
    }
    String format = (args != null && args.length > 0 && !StringUtil.isEmpty(args[0])) ? args[0] : "yyyy-MM-dd HH:mm:ss.fff";
    return CalendarDate.now().format(format);
  }
}
