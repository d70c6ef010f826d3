package RenvaLin;

/**
 * Switches of the engine's host, by number, from the system property rsb.flags (a comma-separated
 * list of the numbers set): 0 keeps the content type of an OData error response as it was.
 */
public final class RuntimeFlags {
  private RuntimeFlags() {
  }

  public static boolean isSet(int flag) {
    String flags = System.getProperty("rsb.flags", "");
    for (String f : flags.split(",")) {
      if (f.trim().equals(String.valueOf(flag))) {
        return true;
      }
    }
    return false;
  }
}
