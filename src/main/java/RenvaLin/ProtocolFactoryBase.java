package RenvaLin;

/** Makes the protocol of a name that serves a remote connection at a URL. */
abstract class ProtocolFactoryBase {
  public abstract Protocol createProtocol(String url, String protocolName, RemoteConnection connection)
      throws ProviderException;
}
