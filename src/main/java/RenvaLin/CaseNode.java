package RenvaLin;

/** rsb:case: a branch of rsb:select, taken when the select's value equals value="..." or matches the wildcard match="...". */
public class CaseNode implements RenderNode {
  static final NodeName TYPE = new NodeName("case", "rsb:case", "api:case", "arc:case");

  private final XmlElement element;
  private final KeywordParameter value;
  private final KeywordParameter match;

  public CaseNode(XmlElement element) throws ProviderException {
    this.element = element;
    String name = TYPE.resolve(element);
    ElementValidator.validate(element.getParent());
    if (!ElementRules.CASE.allowsParent(element.getParent().getType())) {
      throw new TemplateException(name, name + " cannot be a child of " + element.getParent().getName() + ".", element);
    }
    String v = element.getAttribute("value");
    String m = element.getAttribute("match");
    if (v == null && m == null) {
      throw new TemplateException(name, name + " needs a value or match attribute.", element);
    }
    value = v == null ? null : new KeywordParameter(v, element);
    match = m == null ? null : new KeywordParameter(m, element);
  }

  boolean matches(RenderContext context, String selected) throws ProviderException {
    if (value != null) {
      return value.evaluate(context).equals(selected);
    }
    return StringUtil.matchesPattern(selected, match.evaluate(context));
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.enter(this);
    try {
      context.renderChildren(element, false);
    } catch (ProviderException e) {
      context.onError(this, e);
      throw e;
    } finally {
      context.exit(this);
    }
  }
}
