package RenvaLin;

/** Takes the response a responder makes for a request. */
public class ResponseCollector {
  private Response response;

  public void setResponse(Response response) {
    this.response = response;
  }

  public Response getResponse() {
    return response;
  }
}
