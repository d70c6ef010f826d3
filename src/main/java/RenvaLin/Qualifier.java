package RenvaLin;

/**
 * A part of a qualified name in an expression (the table in t.col, the sheet in Sheet1!A1): the
 * name as written and as shown.
 */
public class Qualifier {
  private final String name;

  public Qualifier(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The name as shown: in brackets when it is not a plain name. */
  public String getDisplayName() {
    return NameResolver2.quote(name);
  }

  @Override
  public String toString() {
    return getDisplayName();
  }
}
