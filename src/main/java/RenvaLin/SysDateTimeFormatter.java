package RenvaLin;

/**
 * The script function SYSDATETIME([format]) (FunctionRegistry3 registers it under that name): the
 * current local date and time, formatted with the format or as yyyy-MM-dd HH:mm:ss.fffffff.
 */
public class SysDateTimeFormatter
  extends ScalarFunction
  implements Function
{
  @Override
  public String evaluate(String[] args) throws ProviderException
  {
    if (args != null && args.length > 1) {
      throw ExceptionMessages.newException("sysdatetime", "You must set one parameter.");
    }
    String format = (args != null && args.length > 0 && !StringUtil.isEmpty(args[0])) ? args[0] : "yyyy-MM-dd HH:mm:ss.fffffff";
    return new CalendarDate().format(format);
  }
}
