package RenvaLin;

/**
 * A block of script: the root of a script (template) or an rsb:script element. It renders its
 * children; an error in them goes to its catch elements, if one of them takes it.
 */
public class ScriptActivity implements RenderNode {
  static final NodeName TYPE = new NodeName("script", "rsb:script", "api:script", "arc:script");

  private final XmlElement element;

  public ScriptActivity(XmlElement element) {
    this.element = element;
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.enter(this);
    try {
      context.renderChildren(element, false);
    } catch (BreakMisuseException | ContinueMisuseException e) {
      context.onError(this, e);
      throw e;
    } catch (ProviderException e) {
      if (!TryNode.handleError(context, element, e)) {
        context.onError(this, e);
        throw e;
      }
    } finally {
      context.exit(this);
    }
  }
}
