package RenvaLin;

/** A client that sent a request to a service: the service's name and the last response. */
public interface RequestClient {
  String getProviderName();

  HttpTransfer getLastResponse();
}
