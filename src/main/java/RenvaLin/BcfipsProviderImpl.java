package RenvaLin;

import java.security.Provider;
import java.security.Security;

/**
 * Loads the BouncyCastle FIPS provider (org.bouncycastle:bc-fips) by name, so that the code runs
 * without it until FIPS mode is asked for, and registers it with the JCA under its name (BCFIPS).
 * The parameter is the provider's configuration string (e.g. "C:DEFRND[SHA256];ENABLE{ALL};"), empty
 * for its defaults.
 */
class BcfipsProviderImpl {
    static final String PROVIDER_CLASS = "org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider";

    private final String config;
    private final String name;
    private Provider provider;

    public BcfipsProviderImpl(String config, String name) {
        this.config = config == null ? "" : config;
        this.name = StringUtil2.isEmpty(name) ? "BCFIPS" : name;
    }

    /** Loads the provider class and registers the provider, unless one of that name is registered. */
    public void initialize() throws KeyException {
        Provider registered = Security.getProvider(name);
        if (registered != null) {
            provider = registered;
            return;
        }
        try {
            Class<?> c = Class.forName(PROVIDER_CLASS);
            provider = (Provider) (config.length() == 0 ? c.getConstructor().newInstance()
                    : c.getConstructor(String.class).newInstance(config));
        } catch (ClassNotFoundException e) {
            throw new KeyException("The BouncyCastle FIPS provider (" + PROVIDER_CLASS + ") is not on the class path.");
        } catch (Exception e) {
            Throwable t = e.getCause() != null ? e.getCause() : e;
            throw new KeyException("The BouncyCastle FIPS provider could not be loaded: " + t.getMessage());
        }
        if (!provider.getName().equals(name))
            throw new KeyException("The loaded provider is " + provider.getName() + ", not " + name + ".");
        Security.addProvider(provider);
    }

    public Provider getProvider() {
        return provider;
    }

    /** The BCFIPS provider, loaded and registered with its defaults when it is not yet. */
    public static Provider ensure() throws KeyException {
        BcfipsProviderImpl impl = new BcfipsProviderImpl("", "BCFIPS");
        impl.initialize();
        return impl.getProvider();
    }
}
