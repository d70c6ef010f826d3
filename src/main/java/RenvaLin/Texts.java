package RenvaLin;

/** Short forms of texts for messages. */
final class Texts {
  private static final int LIMIT = 100;

  private Texts() {
  }

  /** The text on one line, cut to 100 characters with "..." when it is longer. */
  public static String shorten(String text) {
    if (text == null) {
      return "";
    }
    String line = text.replaceAll("\\s+", " ").trim();
    return line.length() <= LIMIT ? line : line.substring(0, LIMIT - 3) + "...";
  }
}
