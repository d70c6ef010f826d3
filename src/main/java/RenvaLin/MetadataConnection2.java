package RenvaLin;

/**
 * A result source that serves metadata to a server session: it makes statements of selectors and
 * runs for the session it is given. It serves what its session already signed in to, so it has no
 * sign-in of its own. (MetadataConnection is the unrelated per-database connection.)
 */
interface MetadataConnection2 extends ResultSource {
  StatementHandle createStatement(Selector statement) throws Exception;

  StatementHandle createPreparedStatement(Selector statement) throws Exception;

  void setSession(ConnectionBase session);

  @Override
  default void ensureAuthenticated(Object caller) throws Exception {
  }
}
