package RenvaLin;

/**
 * The names an element of the script language goes by: its plain name and its rsb:, api: and arc:
 * forms ("enum", "rsb:enum", "api:enum", "arc:enum"). A name whose prefixed forms are all null is an
 * alias: it stands for any tag (the keyword tags of registered formats).
 */
public class NodeName {
  private final String name;
  private final String[] names;

  public NodeName(String name, String rsbName, String apiName, String arcName) {
    this.name = name;
    this.names = new String[] { name, rsbName, apiName, arcName };
  }

  public String getName() {
    return name;
  }

  private boolean isAlias() {
    return names[1] == null && names[2] == null && names[3] == null;
  }

  /** Whether the qualified tag name is one of these names (any case). */
  public boolean matches(String qualifiedName) {
    if (qualifiedName == null) {
      return false;
    }
    for (String n : names) {
      if (n != null && n.equalsIgnoreCase(qualifiedName)) {
        return true;
      }
    }
    return false;
  }

  /** The name the element is written with: its tag when it is one of these names (or for an alias), else the rsb: form. */
  public String resolve(XmlElement element) {
    String tag = element == null ? null : element.getName();
    if (tag != null && (isAlias() || matches(tag))) {
      return tag;
    }
    return names[1] != null ? names[1] : name;
  }

  /** The name local with the prefix of the qualified name: qualify("api:last", "call") is "api:call". */
  public static String qualify(String qualifiedName, String local) {
    int colon = qualifiedName == null ? -1 : qualifiedName.indexOf(':');
    return colon < 0 ? local : qualifiedName.substring(0, colon + 1) + local;
  }

  /** The local part of a qualified name ("rsb:enum" gives "enum"). */
  public static String localName(String qualifiedName) {
    int colon = qualifiedName.indexOf(':');
    return colon < 0 ? qualifiedName : qualifiedName.substring(colon + 1);
  }

  /** Whether the qualified name is in one of the script language's prefixes (rsb:, api:, arc:). */
  public static boolean isScriptName(String qualifiedName) {
    String q = qualifiedName.toLowerCase();
    return q.startsWith("rsb:") || q.startsWith("api:") || q.startsWith("arc:");
  }
}
