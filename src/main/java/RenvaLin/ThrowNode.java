package RenvaLin;

/** rsb:throw: fails with the error code (code="...") and message (desc="..."), which an rsb:catch may take. */
public class ThrowNode implements RenderNode {
  static final NodeName TYPE = new NodeName("throw", "rsb:throw", "api:throw", "arc:throw");

  private final XmlElement element;
  private final KeywordParameter code;
  private final KeywordParameter desc;

  public ThrowNode(XmlElement element) throws ProviderException {
    this.element = element;
    String name = TYPE.resolve(element);
    ElementValidator.validate(element.getParent());
    if (element.getAttribute("code") == null) {
      throw new TemplateException(name, name + " needs a code attribute.", element);
    }
    code = new KeywordParameter(element.getAttribute("code"), element);
    String d = element.getAttribute("desc") != null ? element.getAttribute("desc") : element.getAttribute("message");
    desc = new KeywordParameter(d == null ? "" : d, element);
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    ProviderException e = new LocatedException(code.evaluate(context), desc.evaluate(context), element);
    context.onError(this, e);
    throw e;
  }
}
