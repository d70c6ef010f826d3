package RenvaLin;

/**
 * Answers a request of a host with a response (JsonResponder). (ResponseHandler is the handler
 * of each record of a request and ResponseHandler2 that of an HTTP result; this is the third class
 * of that name in the code.)
 */
public abstract class ResponseHandler3 {
  public abstract void respond(Connection2 conn, ResponseCollector response) throws ProviderException;
}
