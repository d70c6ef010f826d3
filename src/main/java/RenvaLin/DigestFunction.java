/*
 * Hashes a value with a named digest algorithm, using SHA-256 when no arguments are given. The
 * first argument names the algorithm, and any further arguments are passed on to digest.
 */
package RenvaLin;

public class DigestFunction extends HashFunction
    implements Function
{

    public DigestFunction()
    {
    }

    @Override
    public String evaluate(String value, String args[])
        throws ProviderException
    {
        Object result = null;
        try
        {
            // Extra arguments are forwarded only when the algorithm name is non-empty; otherwise
            // args[0] is used alone.
            if(args.length > 1 && !StringUtil.isEmpty(args[0]))
                return digest(value, StringUtil.subArray(args, 1), args[0]);
            
            if(args.length > 0)
                return digest(value, new String[0], args[0]);
            else
                return digest(value, new String[0], "SHA-256");
        }
        catch(Exception e)
        {
            // Any failure surfaces as a ProviderException carrying only the original message.
            throw new ProviderException(StringUtil.nameOf(this), e.getMessage());
        }
    }
}
