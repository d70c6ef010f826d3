package RenvaLin;

/**
 * A SOAP request that is also a SharePoint session: SharePointSettings.configureSession sets its
 * connection, site, sign-in and config settings. Config names the session does not know
 * (handleConfig) go to the SOAP request and then to its HTTP settings.
 */
public abstract class ConfigurableRequest extends SoapRequest implements SharePointSession {
    private SessionOptions options = new SessionOptions();
    private String siteUrl = "";
    private String connectionPoolKey = "";

    protected ConfigurableRequest(Object lock) {
        super(lock);
        setHttpSettings(new HttpSettings());
    }

    /** Handles a config setting of this kind of session; null when the name is not one of its own. */
    protected abstract String handleConfig(OptionSet setting) throws ProviderException;

    public Connection2 getConnection() {
        return getRequestContext();
    }

    public void setConnection(Connection2 connection) {
        setRequestContext(connection);
    }

    public String getConnectionPoolKey() {
        return connectionPoolKey;
    }

    public void setConnectionPoolKey(String key) {
        this.connectionPoolKey = key == null ? "" : key;
    }

    public SessionOptions getOptions() {
        return options;
    }

    public void setOptions(SessionOptions options) {
        this.options = options == null ? new SessionOptions() : options;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    /** The site; the requests go to its web service at the path set on the HTTP settings' URL. */
    public void setSiteUrl(String url) throws ProviderException {
        this.siteUrl = url == null ? "" : url;
    }

    public void setTimeout(int seconds) {
        setConnectTimeout(seconds);
    }

    public void setUser(String user) {
        setUserName(user);
    }

    @Override
    public void setPassword(String password) {
        super.setPassword(password);
    }

    @Override
    public void setAuthScheme(int scheme) {
        super.setAuthScheme(scheme);
    }

    public String config(String setting) throws ProviderException {
        OptionSet o = new OptionSet(setting);
        String own = handleConfig(o);
        return own != null ? own : getOrSetSetting(o);
    }
}
