package RenvaLin;

/**
 * A statement prepared for a session (a connection or server session): the compiled statement of
 * the selector and the session that runs it.
 */
class ResultCursor extends CompiledExpression {
  private final Object session;

  public ResultCursor(Object session, Selector selector) throws ProviderException {
    super(selector, compile(selector).getStatement());
    this.session = session;
  }

  public Object getSession() {
    return session;
  }
}
