/*
 * Extends SecurityPolicy by splitting configuration between itself and an RsaPaddingPolicy built
 * with the same owner and context. Setting UseCryptoAPI or UseInternalSecurityAPI goes to both.
 * Queries of those two and all padding and OAEP options go only to the padding policy. LocalFile
 * is handled here, and every other option goes to the superclass.
 */
package RenvaLin;

public class SecurityAwareCipherPolicy extends SecurityPolicy {

	RsaPaddingPolicy cryptoApi;

    public SecurityAwareCipherPolicy(Object owner , Object context) {
        super(owner,context);
        cryptoApi = new RsaPaddingPolicy(owner,context);
    }

    public void setKeyName(String keyName) {
        this.cryptoApi.setKeyName(keyName);
    }

    @Override
    protected String config(OptionSet options) throws CompressionException
    {
    	// Branch order matters, because only setting those two options reaches this branch;
    	// querying them falls through to the next branch.
    	if (!options.isQuery() && (options.is("UseCryptoAPI") || options.is("UseInternalSecurityAPI")))
    	{
    		this.cryptoApi.config(options);
            return super.config(options);
    	}
    	else if (options.is("UseCryptoAPI") || options.is("UseInternalSecurityAPI") || options.is("UsePSS") || options.is("UseOAEP") || options.is("RequirePSS") || options.is("RequireOAEP") || options.is("OAEPRSAHashAlgorithm") || options.is("OAEPMGF1HashAlgorithm") || options.is("OAEPParams"))
    	{
            return this.cryptoApi.config(options);
        }
    	else if (options.is("LocalFile"))
    	{
    		// A query returns the current local file, while a set stores the value and returns an
    		// empty string.
    		if (options.isQuery())
    		{
    			return this.getLocalFile();
    		}
    		else
    		{
                this.setLocalFile(options.getValue());
                return "";
    		}
        }
    	else
    	{
    		return super.config(options);
        }
    }
}
