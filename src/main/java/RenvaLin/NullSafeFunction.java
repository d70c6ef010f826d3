/*
 * Returns the value trimmed, ignoring the pipes, or an empty string when StringUtil.isEmpty is
 * true.
 */
package RenvaLin;

public class NullSafeFunction extends AbstractFunction implements Function {
  @Override
  public String evaluate(String value, String[] pipes) throws ConfigException {
    if (StringUtil.isEmpty(value)) {
      return "";
    } else {
      return StringUtil.trim(value);
    }
  }
}
