package RenvaLin;

public class TrimFunction2 extends AbstractFunction implements Function {
    @Override
    public String evaluate(String text, String args[]) throws ProviderException {
        // Null or empty text gives "", never null.
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        
        // The optional first argument is a flag that defaults to true.
        boolean skipTrim = args.length > 0 ? StringUtil.toBoolean(args[0], true) : true;
        
        return StringUtil.trim(text, skipTrim);
    }
}
