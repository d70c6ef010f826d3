package RenvaLin;

public class BoldFormatter extends TextFunction
    implements Function
{

    public BoldFormatter()
    {
    }

    @Override
    public String transform(String value, String args[])
        throws ProviderException
    {
        return "<b>" + value + "</b>";
    }
}
