package RenvaLin;

/**
 * A prepared query of a result source (ResultSource.prepare): the selector it was prepared from
 * and the parsed statement, until it is closed. Executing it (ResultSource.execute) gives its rows.
 */
public interface Row {
  Selector getSelector();

  /** The parsed statement of the query. */
  ArgumentList getStatement();

  boolean isClosed();

  void close() throws Exception;
}
