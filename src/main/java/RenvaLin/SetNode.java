package RenvaLin;

/**
 * rsb:set: sets an attribute of the current item, or of the named item (item="name"; made when
 * there is none), to the value (value="...", else the element's text), both with [expressions].
 * attr="name#" adds a value; attr="item.attr" names the item in the attribute.
 */
public class SetNode implements RenderNode {
  static final NodeName TYPE = new NodeName("set", "rsb:set", "api:set", "arc:set");

  private final XmlElement element;
  private final String name;
  private final KeywordParameter attr;
  private final KeywordParameter item;
  private final KeywordParameter value;

  public SetNode(XmlElement element) throws ProviderException {
    this.element = element;
    this.name = TYPE.resolve(element);
    ElementValidator.validate(element.getParent());
    String a = element.getAttribute("attr");
    if (a == null) {
      throw new TemplateException(name, name + " needs an attr attribute.", element);
    }
    this.attr = new KeywordParameter(a, element);
    this.item = element.getAttribute("item") == null ? null : new KeywordParameter(element.getAttribute("item"), element);
    String v = element.getAttribute("value");
    if (v == null) {
      StringBuilder text = new StringBuilder();
      for (int i = 0; i < element.getChildren().size(); i++) {
        XmlElement c = (XmlElement) element.getChildren().get(i);
        if (!c.isText()) {
          throw new TemplateException(name, name + " can hold only text.", element);
        }
        text.append(c.text);
      }
      v = text.toString();
    }
    this.value = new KeywordParameter(v, element);
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.enter(this);
    try {
      String attrName = attr.evaluate(context);
      EntityContext target = context.getContext();
      if (item != null) {
        target = context.getItem(item.evaluate(context));
      } else {
        int dot = attrName.indexOf('.');
        if (dot > 0 && context.getCollection(attrName.substring(0, dot)) != null) {
          target = context.getCollection(attrName.substring(0, dot));
          attrName = attrName.substring(dot + 1);
        }
      }
      try {
        target.setValue(attrName, value.evaluate(context));
      } catch (ProviderException e) {
        throw e;
      } catch (ConfigException e) {
        throw new ProviderException(e.getName(), e.getMessage(), e);
      }
    } catch (ProviderException e) {
      context.onError(this, e);
      throw e;
    } finally {
      context.exit(this);
    }
  }
}
