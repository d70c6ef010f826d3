package RenvaLin;

public class SecurityAwareCipherPolicy extends SecurityPolicy {

	CryptoApiPolicy cryptoApi;

    public SecurityAwareCipherPolicy(Object owner , Object context) {
        super(owner,context);
        cryptoApi = new CryptoApiPolicy(owner,context);
    }

    public void setKeyName(String keyName) {
        this.cryptoApi.setKeyName(keyName);
    }

    @Override
    protected String config(OptionSet options) throws CompressionException
    {
    	if (!options.isGet() && (options.isOption("UseCryptoAPI") || options.isOption("UseInternalSecurityAPI")))
    	{
    		this.cryptoApi.config(options);
            return super.config(options);
    	}
    	else if (options.isOption("UseCryptoAPI") || options.isOption("UseInternalSecurityAPI") || options.isOption("UsePSS") || options.isOption("UseOAEP") || options.isOption("RequirePSS") || options.isOption("RequireOAEP") || options.isOption("OAEPRSAHashAlgorithm") || options.isOption("OAEPMGF1HashAlgorithm") || options.isOption("OAEPParams"))
    	{
            return this.cryptoApi.config(options);
        }
    	else if (options.isOption("LocalFile"))
    	{
    		if (options.isGet())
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
