package RenvaLin;

/**
 * A statement whose text is an updategram (an XML document of sync blocks, see Updategram): its
 * first token is the whole document.
 */
public class UpdategramStatement extends Node {
  private NamedToken document;

  public UpdategramStatement(String xml, NodeContext context) {
    super(context);
    document = new NamedToken(xml, context);
  }

  /** The token of the document: getName() is its XML text. */
  public NamedToken getFirstToken() {
    return document;
  }

  @Override
  protected void copyFrom(Node source) {
    super.copyFrom(source);
    document = ((UpdategramStatement) source).document;
  }

  @Override
  public String toString() {
    return document.getName();
  }
}
