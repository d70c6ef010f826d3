/*
 * Formats a date parsed from functionString, using args[0] as the format token and args[1] as the
 * default; a blank token falls back to the default value, which is also passed to parseDate. Any
 * failure is rethrown as a ProviderException named after this class.
 */
package RenvaLin;

public class SpsLookupFunction extends AbstractFunction implements Function {

  @Override
  public String evaluate(String functionString, String[] args) throws ProviderException {
    String resolved = null;
    try {
      String token=null;
      String defaultValue=null;
      if (args != null) {
        if (args.length > 0) token = args[0];
        if (args.length > 1) defaultValue = args[1];
        // if token is blank then use default value
        if (StringUtil.isEmpty(token)) {
          token = defaultValue;
        }
      }
      resolved = StringUtil.parseDate(functionString, CalendarDate.now(), defaultValue).format(token);
    }
    catch(Exception x) {
        throw new ProviderException(StringUtil.nameOf(this), StringUtil.getMessage(x));
    }
    return resolved;
  }
}
