/*
 * Quotes a text of 1 to 128 characters with a chosen delimiter, square brackets by default, and
 * doubles each embedded closing delimiter so it stays distinguishable from the end.
 */
package RenvaLin;

public class BracketQuote extends ScalarFunction implements Function
{

    public BracketQuote()
    {
    }

    // Wraps the text in the given delimiter, doubling any closing delimiter inside it.
    @Override
    public String evaluate(String args[])
        throws ProviderException
    {
        // One or two arguments are accepted: the text and an optional delimiter, of which only the
        // first character is used.
        if(args.length < 1)
            throw ExceptionMessages.newException(StringUtil.nameOf(this), "At least one parameter is required.", new Object[0]);
        
        if(args.length > 2)
            throw ExceptionMessages.newException(StringUtil.nameOf(this), "You must set two parameters.", new Object[0]);
        
        // Null, empty or over-long text is not an error but yields null.
        if(args[0] == null || args[0].length() <= 0 || args[0].length() > 128)
            return null;
        
        String text = args[0];
        char quote = ']';
        
        if(args.length > 1 && args[1] != null && args[1].length() > 0)        
            quote = args[1].charAt(0);
        
        // An opening bracket is treated as the bracket pair, so "[" and "]" give the same result.
        if(quote == '[')
            quote = ']';
        
        StringBuffer result = new StringBuffer();
        if(quote == ']')
            result.append('[');
        else
            result.append(quote);
        
        // With the default pair, "a]b" becomes "[a]]b]"; a '[' inside the text stays single
        // because only the closing character is doubled.
        for(int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            if(ch == quote)
            {
                result.append(ch).append(ch);
                continue;
            }
            
            result.append(ch);
        }

        result.append(quote);
        return result.toString();
    }
}
