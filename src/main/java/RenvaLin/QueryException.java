package RenvaLin;

/**
 * An error of the query engine's planning (a construct the planner cannot handle).
 */
class QueryException extends ProviderException {
  public QueryException(String message) {
    super("QueryException", message);
  }
}
