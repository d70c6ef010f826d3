package RenvaLin;

/**
 * Where a node of a statement was read from: the statement text and the
 * position of the node in it.
 */
public class NodeContext {
  private final String text;
  private final int position;

  public NodeContext(String text, int position) {
    this.text = text;
    this.position = position;
  }

  public String getText() {
    return text;
  }

  public int getPosition() {
    return position;
  }
}
