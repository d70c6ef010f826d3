package RenvaLin;

/**
 * What answers a command of a MySQL-protocol session: run() writes its packets to the session's
 * output, send() writes them and flushes. (Response is the unrelated HTTP-style response.)
 */
abstract class Response2 {
  protected final ServerSession session;

  protected Response2(ServerSession session) {
    this.session = session;
  }

  public abstract void run() throws RuntimeException;

  public void send() {
    run();
    session.getOutput().flush();
  }

  /** The number of rows the response sent (0 for one without rows). */
  public long getRowCount() {
    return 0;
  }
}
