package RenvaLin;

public class CharFunction
    extends ScalarFunction
    implements Function
{
    @Override
    public String evaluate(String[] args) throws ProviderException
    {
        if(args.length != 1) {
            throw ExceptionMessages.newException(StringUtil.nameOf(this),
                "You must set one parameter.", new Object[0]);
        }
        if(args[0] == null) {
            return "\u0000";
        }
        int n = -1;
        try {
            n = Integer.parseInt(args[0]);
        }catch(Exception e) {}
        if(n < 0 || n > 65535) {
            return null;
        }
        return "" + ((char)n);
    }
}
