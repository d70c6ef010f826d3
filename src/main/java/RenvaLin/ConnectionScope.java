package RenvaLin;

/**
 * The connection and result source a query handler runs its commands on.
 */
class ConnectionScope {
  private final ConnectionBase connection;
  private final ResultSource source;

  public ConnectionScope(ConnectionBase connection, ResultSource source) {
    this.connection = connection;
    this.source = source;
  }

  public ConnectionBase getConnection() {
    return connection;
  }

  public ResultSource getSource() {
    return source;
  }
}
