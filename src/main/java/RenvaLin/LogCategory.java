package RenvaLin;

/**
 * Categories of the connection log (see LogWriter.log).
 */
final class LogCategory {
  public static final String CACHE = "Cache";
  public static final String CONNECTION = "Connection";
  public static final String CONVERSION = "Conversion";
  public static final String CURSOR = "Cursor";
  public static final String METADATA = "Metadata";

  private LogCategory() {
  }
}
