package RenvaLin;

import java.util.Vector;

/**
 * An element of an XML tree built from parse events (HeaderBuffer): its name, attributes in the
 * order set, text and child elements, with a link to its parent. writeTo writes it back as XML.
 */
public class XmlNode {
  private final String name;
  private XmlNode parent;
  private final Vector<XmlNode> children = new Vector<XmlNode>();
  private final Vector<String[]> attributes = new Vector<String[]>();
  private final StringBuilder text = new StringBuilder();

  public XmlNode(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public XmlNode getParent() {
    return parent;
  }

  public void setParent(XmlNode parent) {
    this.parent = parent;
  }

  public void addChild(XmlNode child) {
    children.add(child);
  }

  public Vector<XmlNode> getChildren() {
    return children;
  }

  /** Sets an attribute; setting one again replaces its value in its place. */
  public void setAttribute(String name, String value) {
    for (String[] a : attributes) {
      if (a[0].equals(name)) {
        a[1] = value;
        return;
      }
    }
    attributes.add(new String[] { name, value });
  }

  public String getAttribute(String name) {
    for (String[] a : attributes) {
      if (a[0].equals(name)) {
        return a[1];
      }
    }
    return null;
  }

  public void appendText(String s) {
    if (s != null) {
      text.append(s);
    }
  }

  public String getText() {
    return text.toString();
  }

  /** Drops the children, attributes and text. */
  public void clear() {
    for (XmlNode child : children) {
      child.setParent(null);
    }
    children.clear();
    attributes.clear();
    text.setLength(0);
  }

  /**
   * Writes the node as XML, each element on its own line after the indent (children indented two
   * more spaces). With withSelf false only the node's content is written: its text and children.
   */
  public void writeTo(String indent, StringBuilder sb, boolean withSelf) {
    if (!withSelf) {
      escape(text, sb, false);
      for (XmlNode child : children) {
        child.writeTo(indent, sb, true);
      }
      return;
    }
    if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
      sb.append('\n');
    }
    sb.append(indent).append('<').append(name);
    for (String[] a : attributes) {
      sb.append(' ').append(a[0]).append("=\"");
      escape(a[1], sb, true);
      sb.append('"');
    }
    if (children.isEmpty() && text.length() == 0) {
      sb.append("/>\n");
      return;
    }
    sb.append('>');
    escape(text, sb, false);
    if (!children.isEmpty()) {
      for (XmlNode child : children) {
        child.writeTo(indent + "  ", sb, true);
      }
      sb.append(indent);
    }
    sb.append("</").append(name).append(">\n");
  }

  private static void escape(CharSequence s, StringBuilder sb, boolean attribute) {
    for (int i = 0; s != null && i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '&') {
        sb.append("&amp;");
      } else if (c == '<') {
        sb.append("&lt;");
      } else if (c == '>') {
        sb.append("&gt;");
      } else if (c == '"' && attribute) {
        sb.append("&quot;");
      } else {
        sb.append(c);
      }
    }
  }
}
