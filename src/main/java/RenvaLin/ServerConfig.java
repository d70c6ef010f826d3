package RenvaLin;

/** The request a server is serving: the signed-in user, the request (ServiceInfo) and the response being built. */
public class ServerConfig {
  private final String user;
  private final ServiceInfo service;
  private final Response response;

  public ServerConfig(String user, ServiceInfo service, Response response) {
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
