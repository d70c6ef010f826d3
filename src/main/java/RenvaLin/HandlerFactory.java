package RenvaLin;

/**
 * Picks the handler the rows of a statement pass through (see ExecutionHandler).
 */
final class HandlerFactory {
  private HandlerFactory() {
  }

  public static ExecutionHandler create(QueryScope session, ExecutableStatement statement) {
    return new ExecutionHandler();
  }
}
