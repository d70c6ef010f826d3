/*
 * Routes connection requests. Settings of the ProviderBaseSettings type share one connection from
 * the provider registered as "ProviderBase", and all other settings go to a registry shared by
 * every instance. Listeners are collected here and attached to connections as they are made.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.List;

final class ProviderRouter extends ConnectionFactory
{
    /**
     * Static, so providers registered and connections closed through any instance affect all of
     * them.
     */
    private static final ProviderRegistry delegate = new ProviderRegistry();
    private DataProvider baseProvider;
    private ProviderConnection connection;
    private List<ConnectionListener> listeners;
    
    @Override
    public void addListener(final ConnectionListener listener) {
        if (this.listeners == null) {
            this.listeners = new ArrayList<ConnectionListener>();
        }
        this.listeners.add(listener);
    }
    
    @Override
    public ProviderConnection openConnection(final ConnectionBase rowset) throws Exception {
        if (rowset instanceof ProviderBaseSettings) {
            // The first call with a base provider connects, opens and attaches the listeners
            // registered so far; listeners added later are not added to this connection.
            if (this.connection == null && this.baseProvider != null) {
                this.connection = this.baseProvider.connect(rowset.getDataSource(), rowset.getUser(), rowset.getPassword(), "");
                this.connection.open();
                if (this.listeners != null) {
                    for (final ConnectionListener listener : this.listeners) {
                        this.connection.addListener(listener);
                    }
                }
            }
            else if (rowset.getConnection() != null) {
                return rowset.getConnection();
            }
            return this.connection;
        }
        String mode = "MySQL";
        if (rowset instanceof DialectSettings) {
            // Any dialect other than MySQL maps to "TDS", and settings without a dialect default
            // to "MySQL".
            mode = (((DialectSettings)rowset).getDialect() == SqlDialect.MySQL) ? "MySQL" : "TDS";
        }
        return ProviderRouter.delegate.connect(rowset.getDataSource(), rowset.getUser(), rowset.getPassword(), mode, this.listeners);
    }
    
    @Override
    public void registerProvider(final String name, final DataProvider provider) {
        if (StringUtil.equalsIgnoreCase("ProviderBase", name)) {
            this.baseProvider = provider;
        }
        else {
            ProviderRouter.delegate.registerProvider(name, provider);
        }
    }
    
    @Override
    public void close() throws Exception {
        ProviderRouter.delegate.close();
    }
}
