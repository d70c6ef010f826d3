package RenvaLin;

/** The parent elements a script element may have, by their kind (XmlElement.getType: select, enum...). */
public final class ElementRules {
  /** rsb:default, the branch of rsb:select taken when no rsb:case matches. */
  public static final ElementRules DEFAULT = new ElementRules("select");
  /** rsb:case, a branch of rsb:select. */
  public static final ElementRules CASE = new ElementRules("select");

  private final String[] parents;

  private ElementRules(String... parents) {
    this.parents = parents;
  }

  public boolean allowsParent(String type) {
    for (String p : parents) {
      if (p.equalsIgnoreCase(type)) {
        return true;
      }
    }
    return false;
  }
}
