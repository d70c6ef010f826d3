package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/** The data providers of the protocols (MySQL, TDS) by name, and the connections opened through them. */
class ProviderRegistry {
  private final Hashtable<String, DataProvider> providers = new Hashtable<String, DataProvider>();
  private final List<ProviderConnection> connections = new ArrayList<ProviderConnection>();

  public void registerProvider(String name, DataProvider provider) {
    providers.put(name.toLowerCase(), provider);
  }

  /** A connection opened by the provider of the mode; the listeners hear it. */
  public ProviderConnection connect(String dataSource, String user, String password, String mode,
      List<ConnectionListener> listeners) throws Exception {
    DataProvider provider = providers.get(mode == null ? "" : mode.toLowerCase());
    if (provider == null) {
      throw Messages.create("Connection", "No provider is registered for the {0} protocol.", mode);
    }
    ProviderConnection connection = provider.connect(dataSource, user, password, mode);
    if (listeners != null) {
      for (ConnectionListener l : listeners) {
        connection.addListener(l);
      }
    }
    connection.open();
    synchronized (connections) {
      connections.add(connection);
    }
    return connection;
  }

  public void close() throws Exception {
    List<ProviderConnection> open;
    synchronized (connections) {
      open = new ArrayList<ProviderConnection>(connections);
      connections.clear();
    }
    for (ProviderConnection c : open) {
      c.close();
    }
  }
}
