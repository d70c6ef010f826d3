package RenvaLin;

/**
 * Picks the handler the rows of a statement pass through (see ExecutionHandler).
 */
final class HandlerFactory {
  private HandlerFactory() {
  }

  public static ExecutionHandler create(QueryScope session, FunctionResult statement) {
    return new ExecutionHandler();
  }
}
