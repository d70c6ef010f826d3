package RenvaLin;

/** An entry of a feed: its entry element and the text of its child elements (title, id, updated, summary...). */
public class Entry {
  private final ElementNode node;

  public Entry() {
    this(new ElementNode("entry"));
  }

  public Entry(ElementNode node) {
    this.node = node;
  }

  public ElementNode getNode() {
    return node;
  }

  /** The text of the child element, or null. */
  public String getValue(String childName) {
    ElementNode c = node.findChild(childName);
    return c == null ? null : c.getText();
  }

  /** Sets the text of the child element, adding it when there is none. */
  public void setValue(String childName, String text) {
    ElementNode c = node.findChild(childName);
    if (c == null) {
      c = new ElementNode(childName);
      node.addChild(c);
    }
    c.setText(text);
  }
}
