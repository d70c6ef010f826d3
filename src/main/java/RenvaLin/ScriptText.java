package RenvaLin;

/** The text between the elements of a script, written to the output with its [expressions] evaluated. */
public class ScriptText implements RenderNode {
  private final XmlElement element;
  private final KeywordParameter value;

  public ScriptText(XmlElement element) throws ProviderException {
    this.element = element;
    this.value = new KeywordParameter(element.text, element);
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.write(value.evaluate(context));
  }
}
