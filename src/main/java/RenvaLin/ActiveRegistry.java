package RenvaLin;

/**
 * The query handler in use: the handler of the status table the runs of CACHE statements are
 * recorded in, once a connection opened it (ReplicationHelper.statusTable).
 */
final class ActiveRegistry {
  private static volatile QueryHandler active;

  private ActiveRegistry() {
  }

  public static void register(QueryHandler handler) {
    active = handler;
  }

  /** The handler in use, or null. */
  public static QueryHandler current() {
    return active;
  }
}
