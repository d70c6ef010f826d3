package RenvaLin;

/** The character encodings of the XML components. */
public final class Encodings {
  private Encodings() {
  }

  /** The encoding XML is read and written in when none is given: UTF-8. */
  public static String defaultEncoding() {
    return "UTF-8";
  }
}
