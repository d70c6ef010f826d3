package RenvaLin;

/** Told the result of an HTTP request (status, the first bytes of the body as text, the error) and its content type. */
public interface ResponseHandler2 {
  void onResult(int status, String body, ProviderException error) throws ProviderException;

  void setContentType(String contentType);
}
