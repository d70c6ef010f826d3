package RenvaLin;

import java.util.Vector;

/**
 * rsb:if: renders its body when the condition holds; otherwise its rsb:elseif children are tried
 * in order and the first whose condition holds renders, else its rsb:else. The condition compares
 * the attribute attr (a reference: name, item.name, name#2) with value (text with [expressions])
 * by operator: equals (the default), notequals, contains, notcontains, startswith, endswith,
 * greaterthan, lessthan (numbers when both are numbers), isnull, isnotnull, hasvalue.
 */
public class IfNode implements RenderNode {
  static final NodeName TYPE = new NodeName("if", "rsb:if", "api:if", "arc:if");

  private final XmlElement element;
  private final Condition condition;

  /** The condition of an if or elseif element. */
  static final class Condition {
    private final String attr;
    private final KeywordParameter value;
    private final String operator;

    Condition(XmlElement element, String name) throws ProviderException {
      attr = element.getAttribute("attr");
      if (attr == null) {
        throw new TemplateException(name, name + " needs an attr attribute.", element);
      }
      String v = element.getAttribute("value");
      value = new KeywordParameter(v == null ? "" : v, element);
      String op = element.getAttribute("operator");
      operator = op == null ? "equals" : op.toLowerCase();
      if (!java.util.Arrays.asList("equals", "notequals", "contains", "notcontains", "startswith", "endswith",
          "greaterthan", "lessthan", "isnull", "isnotnull", "hasvalue").contains(operator)) {
        throw new TemplateException(name, "Unknown operator " + op + ".", element);
      }
    }

    boolean test(RenderContext context) throws ProviderException {
      Vector values = context.getValues(attr);
      String a = values == null || values.isEmpty() ? null : (String) values.get(0);
      if (operator.equals("isnull")) {
        return a == null;
      } else if (operator.equals("isnotnull")) {
        return a != null;
      } else if (operator.equals("hasvalue")) {
        return !StringUtil.isEmpty(a);
      }
      String b = value.evaluate(context);
      if (a == null) {
        return operator.equals("notequals") || operator.equals("notcontains");
      }
      switch (operator) {
        case "equals": return a.equals(b);
        case "notequals": return !a.equals(b);
        case "contains": return a.contains(b);
        case "notcontains": return !a.contains(b);
        case "startswith": return a.startsWith(b);
        case "endswith": return a.endsWith(b);
        default:
          int c;
          try {
            c = Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim()));
          } catch (NumberFormatException e) {
            c = a.compareTo(b);
          }
          return operator.equals("greaterthan") ? c > 0 : c < 0;
      }
    }
  }

  public IfNode(XmlElement element) throws ProviderException {
    this.element = element;
    ElementValidator.validate(element.getParent());
    this.condition = new Condition(element, TYPE.resolve(element));
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.enter(this);
    try {
      renderBranch(context, element, condition.test(context));
    } catch (ProviderException e) {
      context.onError(this, e);
      throw e;
    } finally {
      context.exit(this);
    }
  }

  /** Renders the body when the condition held, else the first of the elseif/else children that applies; whether something rendered. */
  static boolean renderBranch(RenderContext context, XmlElement element, boolean holds) throws ProviderException {
    if (holds) {
      context.renderChildren(element, false);
      return true;
    }
    for (int i = 0; i < element.getChildren().size(); i++) {
      Object node = ((XmlElement) element.getChildren().get(i)).node;
      if (node instanceof ElseIfNode && ((ElseIfNode) node).tryRender(context)) {
        return true;
      }
      if (node instanceof ElseNode) {
        ((ElseNode) node).render(context);
        return true;
      }
    }
    return false;
  }
}
