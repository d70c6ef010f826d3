package RenvaLin;

/**
 * Settings of a component that uses keys: the local file keys and certificates are kept in
 * (LocalFile) and which security API does the work (UseCryptoAPI, UseInternalSecurityAPI).
 */
public class SecurityPolicy extends BaseWriter {
    protected final Object owner;
    private String localFile = "";
    private boolean useCryptoApi;
    private boolean useInternalSecurityApi = true;

    public SecurityPolicy(Object owner, Object context) {
        super(context);
        this.owner = owner;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String file) {
        localFile = file == null ? "" : file;
    }

    public boolean isUseCryptoApi() {
        return useCryptoApi;
    }

    public boolean isUseInternalSecurityApi() {
        return useInternalSecurityApi;
    }

    @Override
    protected String config(OptionSet options) throws CompressionException {
        if (options.is("UseCryptoAPI")) {
            if (options.isQuery())
                return "" + useCryptoApi;
            useCryptoApi = options.getBoolean();
            return "";
        }
        if (options.is("UseInternalSecurityAPI")) {
            if (options.isQuery())
                return "" + useInternalSecurityApi;
            useInternalSecurityApi = options.getBoolean();
            return "";
        }
        if (options.is("LocalFile")) {
            if (options.isQuery())
                return localFile;
            setLocalFile(options.getValue());
            return "";
        }
        return super.config(options);
    }
}
