package RenvaLin;

/**
 * The result source a session was given (DataSourceSession.setStyleSheet), bound to the session: its
 * calls go to that source with the session as their connection. Without a source the session has no
 * tables.
 */
class StyleContext extends AbstractWrapper {
  public StyleContext(ConnectionBase session, ResultSource source) {
    super(session, source);
  }
}
