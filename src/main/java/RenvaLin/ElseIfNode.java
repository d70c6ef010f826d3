package RenvaLin;

/** rsb:elseif: a further condition of an rsb:if (or of an elseif before it), tried when the ones before did not hold. */
public class ElseIfNode implements RenderNode {
  static final NodeName TYPE = new NodeName("elseif", "rsb:elseif", "api:elseif", "arc:elseif");

  private final XmlElement element;
  private final String name;
  private final IfNode.Condition condition;

  public ElseIfNode(XmlElement element) throws ProviderException {
    this.element = element;
    this.name = TYPE.resolve(element);
    ElementValidator.validate(element.getParent());
    if (!(element.getParent().node instanceof IfNode || element.getParent().node instanceof ElseIfNode)) {
      throw new TemplateException(name, name + " can only be within " + NodeName.qualify(name, "if") + ".", element);
    }
    this.condition = new IfNode.Condition(element, name);
  }

  /** Renders this branch (or its own elseif/else) when its condition holds; whether something rendered. */
  boolean tryRender(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.enter(this);
    try {
      return IfNode.renderBranch(context, element, condition.test(context));
    } catch (ProviderException e) {
      context.onError(this, e);
      throw e;
    } finally {
      context.exit(this);
    }
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    tryRender(context);
  }
}
