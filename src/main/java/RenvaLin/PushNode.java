package RenvaLin;

/**
 * rsb:push: outputs the current item (or the item named by item="...") as an item of the script:
 * the page renderer of the output format renders it (settings:outputformat of _context), or it is
 * kept among the context's results.
 */
public class PushNode implements RenderNode {
  static final NodeName TYPE = new NodeName("push", "rsb:push", "api:push", "arc:push");

  private final XmlElement element;
  private final KeywordParameter item;

  public PushNode(XmlElement element) throws ProviderException {
    this.element = element;
    ElementValidator.validate(element.getParent());
    String i = element.getAttribute("item");
    item = i == null ? null : new KeywordParameter(i, element);
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.enter(this);
    try {
      EntityContext source = item == null ? context.getContext() : context.getCollection(item.evaluate(context));
      if (source == null) {
        throw new ProviderException("rsb:push", "The item " + item.evaluate(context) + " does not exist.");
      }
      EntityContext copy = new EntityContext(source.getName(), source);
      copy.setParent(source.getParent());
      context.output(copy);
    } catch (ProviderException e) {
      context.onError(this, e);
      throw e;
    } finally {
      context.exit(this);
    }
  }
}
