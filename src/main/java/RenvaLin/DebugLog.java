package RenvaLin;

/**
 * The debug log of the engine: on when the system property RenvaLin.debug is set, written to
 * standard error.
 */
final class DebugLog {
  static final boolean enabled = System.getProperty("RenvaLin.debug") != null;

  private DebugLog() {
  }

  static void log(String message) {
    if (enabled) {
      System.err.println(message);
    }
  }
}
