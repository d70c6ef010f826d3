package RenvaLin;

/**
 * The server a request is being served by, per thread: a host that serves scripts over HTTP sets
 * it while it handles a request (the engine's writers read the user, the request and the response
 * from it). Outside a server there is none.
 */
public final class ServerRegistry {
  private static final ThreadLocal<ServedRequest> current = new ThreadLocal<ServedRequest>();

  private ServerRegistry() {
  }

  /** The server of the request on this thread, or null. */
  public static ServedRequest current() {
    return current.get();
  }

  public static void set(ServedRequest config) {
    if (config == null) {
      current.remove();
    } else {
      current.set(config);
    }
  }
}
