package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/** Markup of a script that is not the script language's (an item, a div): written to the output with its attributes' [expressions] evaluated. */
public class LiteralNode implements RenderNode {
  private final XmlElement element;
  private final List<String> names = new ArrayList<String>();
  private final List<KeywordParameter> values = new ArrayList<KeywordParameter>();

  public LiteralNode(XmlElement element) throws ProviderException {
    this.element = element;
    for (int i = 0; i < element.attributes.size(); i++) {
      XmlAttribute a = (XmlAttribute) element.attributes.get(i);
      names.add(a.getPrefix().length() > 0 ? a.getPrefix() + ":" + a.getName() : a.getName());
      values.add(new KeywordParameter(a.getValue(), element));
    }
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    StringBuilder tag = new StringBuilder("<").append(element.getName());
    for (int i = 0; i < names.size(); i++) {
      tag.append(' ').append(names.get(i)).append("=\"").append(StringUtil.escapeXml(values.get(i).evaluate(context)))
          .append('"');
    }
    if (element.getChildren().isEmpty()) {
      context.write(tag.append("/>").toString());
      return;
    }
    context.write(tag.append('>').toString());
    context.renderChildren(element, false);
    context.write("</" + element.getName() + ">");
  }
}
