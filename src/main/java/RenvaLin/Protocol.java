package RenvaLin;

/** A wire protocol a connection is served over: open() starts serving at the URL, close() stops. */
abstract class Protocol {
  public abstract void open(String url, ProtocolOptions options) throws ProviderException;

  public abstract boolean isOpen();

  public abstract void close();
}
