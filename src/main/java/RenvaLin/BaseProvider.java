package RenvaLin;

/**
 * Base of the security provider initializers: configure(param) loads and registers a JCA provider
 * with its configuration string.
 */
public abstract class BaseProvider {
    protected BcfipsProviderImpl provider;

    public abstract void configure(String param) throws KeyException;

    /** The registered provider, or null before configure. */
    public java.security.Provider getProvider() {
        return provider == null ? null : provider.getProvider();
    }
}
