package RenvaLin;

/**
 * Opens the provider connections of connection settings through the data providers registered by
 * name; the listeners hear the connections it opens.
 */
abstract class ConnectionFactory {
  public abstract void addListener(ConnectionListener listener);

  public abstract ProviderConnection openConnection(ConnectionBase settings) throws Exception;

  public abstract void registerProvider(String name, DataProvider provider);

  /** Closes the connections the factory opened. */
  public abstract void close() throws Exception;
}
