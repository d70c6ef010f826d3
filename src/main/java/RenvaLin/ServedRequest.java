package RenvaLin;

/** The request a server is serving: the signed-in user, the request (ServiceInfo) and the response being built. */
public class ServedRequest {
  private final String user;
  private final ServiceInfo service;
  private final Response response;

  public ServedRequest(String user, ServiceInfo service, Response response) {
    this.user = user;
    this.service = service;
    this.response = response;
  }

  public String getUser() {
    return user;
  }

  public ServiceInfo getService() {
    return service;
  }

  public Response getResponse() {
    return response;
  }
}
