/*
 * Rejects every call by throwing ConfigException, so any use of this formatter fails.
 */
package RenvaLin;

public class UnsupportedFormatter extends AbstractFunction implements Function {
    
    @Override
    public String evaluate(String value, String[] params) throws ConfigException {
        throw new ConfigException( StringUtil.nameOf(this),
                "This formatter is not supported.");
    }
    
}
