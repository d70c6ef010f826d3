package RenvaLin;

import java.util.Vector;

/**
 * An element of an RSS document: a name, text, and child elements (RssElement) or text (String),
 * which it holds as a Vector. writeTo writes it as XML; dirty marks a change since it was last
 * written.
 */
public class RssElement extends Vector implements Cloneable {
  protected String name;
  protected String text;
  protected boolean dirty = true;

  public RssElement(String name, String text) {
    this.name = name;
    this.text = text == null ? "" : text;
  }

  public String getName() {
    return name;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text == null ? "" : text;
    dirty = true;
  }

  /** The first child element of the name, or null. */
  public RssElement getChild(String childName) {
    for (int i = 0; i < size(); i++) {
      if (elementAt(i) instanceof RssElement && ((RssElement) elementAt(i)).name.equals(childName)) {
        return (RssElement) elementAt(i);
      }
    }
    return null;
  }

  /** Sets the text of the child element of the name, adding it when there is none. */
  public void setChild(String childName, String childText) throws CompressionException {
    if (childName == null || childName.length() == 0) {
      throw new CompressionException(701, "An RSS element needs a name.");
    }
    RssElement child = getChild(childName);
    if (child == null) {
      add(new RssElement(childName, childText));
    } else {
      child.setText(childText);
    }
    dirty = true;
  }

  /** Writes the element: its start tag, content and end tag. */
  public void writeTo(StringBuffer result) {
    result.append('<').append(name).append('>');
    writeContent(result);
    result.append("</").append(name).append(">\r\n");
  }

  /** Writes the element's text and children. */
  public void writeContent(StringBuffer result) {
    result.append(StringUtil.escapeXml(text));
    for (int i = 0; i < size(); i++) {
      Object o = elementAt(i);
      if (o instanceof RssElement) {
        ((RssElement) o).writeTo(result);
      } else if (o != null) {
        result.append(StringUtil.escapeXml(o.toString()));
      }
    }
  }

  @Override
  public Object clone() {
    RssElement copy = new RssElement(name, text);
    for (int i = 0; i < size(); i++) {
      Object o = elementAt(i);
      copy.add(o instanceof RssElement ? ((RssElement) o).clone() : o);
    }
    return copy;
  }
}
