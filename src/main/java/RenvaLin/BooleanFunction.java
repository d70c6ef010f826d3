/*
 * Combines a value and its first parameter as a logical AND: the result is "true" only when both
 * convert to true with StringUtil.toBoolean, and "false" otherwise, including when either
 * conversion throws.
 */
package RenvaLin;

public class BooleanFunction extends AbstractFunction implements Function {

    @Override
    public String evaluate(String value, String[] params) throws ProviderException{

        // Only params[0] is read and extra parameters are ignored, but an empty array is rejected
        // before value is examined.
        if(params.length<1){
            throw new ProviderException(StringUtil.nameOf(this), "You must provide one parameter.");
        }

        try {
            if(!StringUtil.toBoolean(value, false)){
                return "false";
            }
        }  catch (Exception ex) {
            return "false";
        }

        try {
            if(StringUtil.toBoolean(params[0], false)){
                return "true";
            }
            return "false";
        }  catch (Exception ex) {
            return "false";
        }
    }
}
