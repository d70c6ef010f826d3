package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** An element of an XML tree (a feed and its entries): a name, text, attributes and child elements. */
public class ElementNode {
  private String name = "";
  private String text = "";
  private ElementNode parent;
  private final Hashtable<String, String> attributes = new Hashtable<String, String>();
  private final Vector<String> attributeOrder = new Vector<String>();
  private final Vector<ElementNode> children = new Vector<ElementNode>();

  public ElementNode() {
  }

  public ElementNode(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
  }

  public ElementNode getParent() {
    return parent;
  }

  public String getAttribute(String attrName) {
    return attributes.get(attrName);
  }

  public void setAttribute(String attrName, String value) {
    if (!attributes.containsKey(attrName)) {
      attributeOrder.add(attrName);
    }
    attributes.put(attrName, value);
  }

  public int getChildCount() {
    return children.size();
  }

  public ElementNode getChild(int index) {
    return children.get(index);
  }

  public void addChild(ElementNode node) {
    node.parent = this;
    children.add(node);
  }

  /** Puts the node at the index (at the end when the index is past it). */
  public void insertChild(ElementNode node, int index) {
    node.parent = this;
    children.add(Math.min(Math.max(index, 0), children.size()), node);
  }

  /** The first child of the name, or null. */
  public ElementNode findChild(String childName) {
    for (ElementNode c : children) {
      if (c.name.equals(childName)) {
        return c;
      }
    }
    return null;
  }

  /** Removes the first child of the name. */
  public void removeChild(String childName) {
    ElementNode c = findChild(childName);
    if (c != null) {
      removeNode(c);
    }
  }

  public void removeNode(ElementNode node) {
    if (children.remove(node)) {
      node.parent = null;
    }
  }

  public void removeAt(int index) {
    children.remove(index).parent = null;
  }

  /** The element as XML text. */
  public String toXml() {
    StringBuilder sb = new StringBuilder("<").append(name);
    for (Enumeration<String> e = attributeOrder.elements(); e.hasMoreElements();) {
      String a = e.nextElement();
      sb.append(' ').append(a).append("=\"").append(StringUtil.escapeXml(attributes.get(a))).append('"');
    }
    if (text.length() == 0 && children.isEmpty()) {
      return sb.append("/>").toString();
    }
    sb.append('>').append(StringUtil.escapeXml(text));
    for (ElementNode c : children) {
      sb.append(c.toXml());
    }
    return sb.append("</").append(name).append('>').toString();
  }
}
