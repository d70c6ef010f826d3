package RenvaLin;

/** A SharePoint session component as SharePointSettings configures it for a request. */
public interface SharePointSession {
    Connection2 getConnection();

    void setConnection(Connection2 connection);

    void setConnectionPoolKey(String key);

    SessionOptions getOptions();

    void setOptions(SessionOptions options);

    /** The name the session takes when its options have none. */
    String getDefaultName();

    void setSiteUrl(String url) throws ProviderException;

    void setTimeout(int seconds) throws ProviderException;

    void setUser(String user) throws ProviderException;

    void setPassword(String password) throws ProviderException;

    /** 0 BASIC, 1 DIGEST, 2 PROPRIETARY, 3 NONE, 4 NTLM, 5 NEGOTIATE, 6 FORM_BASED, 7 SPONLINE. */
    void setAuthScheme(int scheme) throws ProviderException;

    /** Applies a config string "Name=Value", or answers "Name" with its value. */
    String config(String setting) throws ProviderException;
}
