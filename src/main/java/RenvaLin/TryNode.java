package RenvaLin;

/**
 * rsb:try: renders its body; an error in it goes to its rsb:catch children (the first whose code
 * filter matches takes it), and when none takes it the error goes on. Its rsb:else renders when the
 * body ran without error. rsb:break and rsb:continue pass through to their loop.
 */
public class TryNode implements RenderNode {
  static final NodeName TYPE = new NodeName("try", "rsb:try", "api:try", "arc:try");

  private final XmlElement element;

  public TryNode(XmlElement element) throws ProviderException {
    this.element = element;
    ElementValidator.validate(element.getParent());
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.enter(this);
    try {
      try {
        context.renderChildren(element, false);
      } catch (BreakMisuseException | ContinueMisuseException e) {
        throw e;
      } catch (ProviderException e) {
        if (handleError(context, element, e)) {
          return;
        }
        throw e;
      }
      for (int i = 0; i < element.getChildren().size(); i++) {
        Object node = ((XmlElement) element.getChildren().get(i)).node;
        if (node instanceof ElseNode) {
          ((ElseNode) node).render(context);
        }
      }
    } catch (ProviderException e) {
      context.onError(this, e);
      throw e;
    } finally {
      context.exit(this);
    }
  }

  /** Offers the error to the catch children of the element in order; whether one of them took it. */
  static boolean handleError(RenderContext context, XmlElement element, ProviderException error) throws ProviderException {
    if (error instanceof BreakMisuseException || error instanceof ContinueMisuseException) {
      return false;
    }
    for (int i = 0; i < element.getChildren().size(); i++) {
      Object node = ((XmlElement) element.getChildren().get(i)).node;
      if (node instanceof CatchActivity) {
        CatchActivity c = (CatchActivity) node;
        boolean taken;
        c.setPendingError(error);
        try {
          c.render(context);
          taken = c.isMatched();
        } finally {
          c.setPendingError(null);
        }
        if (taken) {
          return true;
        }
      }
    }
    return false;
  }
}
