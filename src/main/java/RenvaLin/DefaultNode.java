/*
 * Template node for a "default" element, which may only sit under parents that the DEFAULT rule
 * allows. The check runs once, when the node is built. Rendering then walks the element's children
 * and renders each one that has a node attached.
 */
package RenvaLin;

import java.util.Enumeration;

public class DefaultNode implements RenderNode {

  static final NodeName defaultId = new NodeName("default", "rsb:default", "api:default", "arc:default");
  private String id = null;
  private XmlElement component;

  public DefaultNode(XmlElement component) throws TemplateException {
    this.component = component;
    // Takes whichever of the four prefixed names the element actually uses.
    this.id = defaultId.resolve(component);

    // check that it is valid
    ElementValidator.validate(this.component.getParent());
    // Validates the parent before asking about its type, so a parent that breaks its own rules
    // fails first.
    if (!ElementRules.DEFAULT.allowsParent(this.component.getParent().getType()))
      throw new TemplateException(getId(), getId() + " cannot be a child of " + this.component.getParent().getName() + ".",
                                  this.component);
  }

  @Override
  public void render(RenderContext context) throws ProviderException {

    context.setLocation(component.location);
    // The enter and exit calls bracket the children, so the context sees them nested under this
    // node.
    context.enter(this);
    try {
      for (Enumeration e = component.getChildren().elements(); e.hasMoreElements(); ) {
        RenderNode child = (RenderNode)((XmlElement)e.nextElement()).node;
        // Children with no render node attached are skipped.
        if (child != null)
          child.render(context);
      }
    }
    catch (ProviderException ex) {
      // Reports the error with this node as its source, then rethrows it unchanged to the caller.
      context.onError(this, ex);
      throw ex;
    } finally {
      context.exit(this);
    }
  }

  public String getId() {
    return this.id;
  }
}
