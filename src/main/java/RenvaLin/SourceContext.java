package RenvaLin;

/** What a source adapter works in: the connection and the context of the request it serves. */
class SourceContext {
  private final ConnectionBase connection;
  private final Connection2 request;

  SourceContext(ConnectionBase connection, Connection2 request) {
    this.connection = connection;
    this.request = request;
  }

  public ConnectionBase getConnection() {
    return connection;
  }

  public Connection2 getRequest() {
    return request;
  }
}
