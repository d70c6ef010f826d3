package RenvaLin;

/**
 * One part of a multi-part name (catalog.schema.table), as written: quoted
 * parts keep their quote characters.
 */
public class NameToken {
  private final String text;
  private final boolean quoted;

  public NameToken(String text, boolean quoted) {
    this.text = text;
    this.quoted = quoted;
  }

  /** The part as written. */
  public String getText() {
    return text;
  }

  /** The part without its quote characters. */
  public String getName() {
    return quoted ? text.substring(1, text.length() - 1) : text;
  }

  public boolean isQuoted() {
    return quoted;
  }

  /** Whether the part names nothing ("" or [] and the like). */
  public boolean isEmpty() {
    return getName().trim().length() == 0;
  }

  @Override
  public String toString() {
    return text;
  }
}
