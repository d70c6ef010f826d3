package RenvaLin;

/** Describes an exception for an error message: its message, else its class name. */
public final class ExceptionUtils {
  private ExceptionUtils() {
  }

  public static String describe(Exception e) {
    if (e == null) {
      return "";
    }
    String m = e.getMessage();
    return m == null || m.length() == 0 ? e.getClass().getSimpleName() : m;
  }
}
