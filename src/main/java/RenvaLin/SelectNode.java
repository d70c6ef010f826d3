package RenvaLin;

/**
 * rsb:select: renders the first rsb:case child that matches the value (value="[expression]"),
 * else its rsb:default (or rsb:else) child.
 */
public class SelectNode implements RenderNode {
  static final NodeName TYPE = new NodeName("select", "rsb:select", "api:select", "arc:select");

  private final XmlElement element;
  private final KeywordParameter value;

  public SelectNode(XmlElement element) throws ProviderException {
    this.element = element;
    String name = TYPE.resolve(element);
    ElementValidator.validate(element.getParent());
    if (element.getAttribute("value") == null) {
      throw new TemplateException(name, name + " needs a value attribute.", element);
    }
    this.value = new KeywordParameter(element.getAttribute("value"), element);
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.enter(this);
    try {
      String v = value.evaluate(context);
      for (int i = 0; i < element.getChildren().size(); i++) {
        Object node = ((XmlElement) element.getChildren().get(i)).node;
        if (node instanceof CaseNode && ((CaseNode) node).matches(context, v)) {
          ((CaseNode) node).render(context);
          return;
        }
      }
      for (int i = 0; i < element.getChildren().size(); i++) {
        Object node = ((XmlElement) element.getChildren().get(i)).node;
        if (node instanceof DefaultNode || node instanceof ElseNode) {
          ((RenderNode) node).render(context);
          return;
        }
      }
    } catch (ProviderException e) {
      context.onError(this, e);
      throw e;
    } finally {
      context.exit(this);
    }
  }
}
