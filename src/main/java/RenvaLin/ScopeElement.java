/*
 * Template node for the last element in its plain, rsb, api and arc forms. It may only sit
 * directly inside a call or enum element and must carry no attributes, and construction enforces
 * both rules with a TemplateException. Rendering renders each child node in document order between
 * the visitor's enter and exit callbacks.
 */
package RenvaLin;

import java.util.Enumeration;

public class ScopeElement implements RenderNode {
   static final NodeName LAST_NAME = new NodeName("last", "rsb:last", "api:last", "arc:last");
   private String name = null;
   private XmlElement element;

   public ScopeElement(XmlElement element) throws TemplateException {
      this.element = element;
      this.name = LAST_NAME.resolve(element);
      ElementValidator.validate(this.element.getParent());
      if(!(this.element.getParent().node instanceof CallElement) && !(this.element.getParent().node instanceof EnumElement)) {
         throw new TemplateException(this.getName(), this.getName() + " can only be within " + NodeName.qualify(this.getName(), "call") + " or " + NodeName.qualify(this.getName(), "enum") + ".", this.element);
      } else if(element.attributes != null && element.attributes.size() != 0) {
         throw new TemplateException(this.getName(), this.getName() + " should not have any attributes.", this.element);
      }
   }

   @Override
   public void render(RenderContext visitor) throws ProviderException {
      visitor.setLocation(this.element.location);
      visitor.enter(this);

      ProviderException e;
      try {
         Enumeration elements = this.element.getChildren().elements();

         while(elements.hasMoreElements()) {
            XmlElement xtm = (XmlElement)elements.nextElement();
            RenderNode xtx = (RenderNode)xtm.node;
            // Children whose node is null are skipped rather than rendered.
            if(xtx != null) {
               xtx.render(visitor);
            }
         }
      } catch (ProviderException e1) {
         e = e1;
         // The visitor learns of the failure with this node before the exception propagates. The
         // finally block still calls exit, so enter and exit stay paired.
         visitor.onError(this, e);
         throw e;
      } finally {
         visitor.exit(this);
      }
   }

   public String getName() {
      return this.name;
   }
}
