package RenvaLin;

import java.util.Vector;

/**
 * An element of a parsed script: its tag as written (rsb:set, api:call, a literal tag such as item,
 * or #text for the text between tags), its attributes (XmlAttribute), children and parent, the line
 * it starts on, the script it comes from, and the node the engine compiled it to.
 */
public class XmlElement {
  public static final String TEXT = "#text";

  private final String name;
  private XmlElement parent;
  private final Vector children = new Vector();
  public Vector attributes = new Vector();
  /** The line of the script the element starts on. */
  public int location;
  /** The script the element belongs to. */
  public ScriptTemplate origin;
  /** The node compiled from the element (a RenderNode), or null. */
  public Object node;
  /** The text of a #text element. */
  public String text = "";

  public XmlElement(String name, XmlElement parent, int location, ScriptTemplate origin) {
    this.name = name;
    this.parent = parent;
    this.location = location;
    this.origin = origin;
    if (parent != null) {
      parent.children.add(this);
    }
  }

  /** The tag as written, with its prefix. */
  public String getName() {
    return name;
  }

  /** The lower-case name without prefix ("select" for rsb:select), the kind of the element. */
  public String getType() {
    return NodeName.localName(name).toLowerCase();
  }

  public XmlElement getParent() {
    return parent;
  }

  public Vector getChildren() {
    return children;
  }

  public boolean isText() {
    return TEXT.equals(name);
  }

  /** The value of the attribute (local name, any case), or null. */
  public String getAttribute(String attrName) {
    for (int i = 0; i < attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) attributes.get(i);
      if (a.getName().equalsIgnoreCase(attrName) && a.getPrefix().length() == 0) {
        return a.getValue();
      }
    }
    return null;
  }

  public void addAttribute(String qname, String value) {
    int colon = qname.indexOf(':');
    String prefix = colon < 0 ? "" : qname.substring(0, colon);
    attributes.add(new XmlAttribute(qname.substring(colon + 1), "", prefix, value));
  }
}
