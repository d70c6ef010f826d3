/*
 * Returns an empty string when StringUtil.isEmpty accepts the value, otherwise StringUtil.convert
 * of it; parameters are ignored.
 */
package RenvaLin;

public class FunctionEvaluator extends AbstractFunction implements Function {
  @Override
  public String evaluate(String value, String[] parameters) throws ProviderException {
    if (StringUtil.isEmpty(value)) {
      return("");
    }
    else {
      return StringUtil.convert(value);
    }  
  }
}
