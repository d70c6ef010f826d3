package RenvaLin;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * rsb:enum: renders its body once for each value of a list (list="a,b,c", separator=","), of a
 * range (range="1..5" or "a..e") or for each attribute of an item (item="name", attr="pattern").
 * Each turn has an item of its own with _value and _index (1-based; _attr for the attributes of an
 * item), whose parent is the current item. rsb:break ends the loop, rsb:continue the turn, and
 * rsb:last renders only in the last turn.
 */
public class EnumElement implements RenderNode {
  static final NodeName TYPE = new NodeName("enum", "rsb:enum", "api:enum", "arc:enum");

  private final XmlElement element;
  private final String name;
  private final KeywordParameter list;
  private final KeywordParameter separator;
  private final KeywordParameter range;
  private final KeywordParameter item;
  private final KeywordParameter attr;

  public EnumElement(XmlElement element) throws ProviderException {
    this.element = element;
    this.name = TYPE.resolve(element);
    ElementValidator.validate(element.getParent());
    list = param("list");
    separator = param("separator");
    range = param("range");
    item = param("item");
    attr = param("attr");
    if (list == null && range == null && item == null) {
      throw new TemplateException(name, name + " needs a list, range or item attribute.", element);
    }
  }

  private KeywordParameter param(String attrName) throws ProviderException {
    String v = element.getAttribute(attrName);
    return v == null ? null : new KeywordParameter(v, element);
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.enter(this);
    try {
      List<EntityContext> turns = new ArrayList<EntityContext>();
      if (list != null) {
        String sep = separator == null ? "," : separator.evaluate(context);
        String text = list.evaluate(context);
        String[] values = text.length() == 0 ? new String[0] : StringUtil.split(text, false, sep, true);
        for (String v : values) {
          turns.add(turn(turns.size() + 1, v));
        }
      } else if (range != null) {
        String r = range.evaluate(context).trim();
        int dots = r.indexOf("..");
        if (dots < 0) {
          throw new ProviderException(name, "Invalid range " + r + ": use from..to.");
        }
        String from = r.substring(0, dots).trim();
        String to = r.substring(dots + 2).trim();
        if (from.length() == 1 && to.length() == 1 && !Character.isDigit(from.charAt(0))) {
          int step = from.charAt(0) <= to.charAt(0) ? 1 : -1;
          for (char c = from.charAt(0); c != to.charAt(0) + step; c += step) {
            turns.add(turn(turns.size() + 1, String.valueOf(c)));
          }
        } else {
          int a = StringUtil.toInt(from, 0);
          int b = StringUtil.toInt(to, 0);
          int step = a <= b ? 1 : -1;
          for (int i = a; i != b + step; i += step) {
            turns.add(turn(turns.size() + 1, String.valueOf(i)));
          }
        }
      } else {
        EntityContext source = context.getCollection(item.evaluate(context));
        if (source == null) {
          throw new ProviderException(name, "The item " + item.evaluate(context) + " does not exist.");
        }
        Vector names = source.getNames(attr == null ? "*" : attr.evaluate(context), false);
        for (int i = 0; i < names.size(); i++) {
          String n = (String) names.get(i);
          EntityContext t = turn(turns.size() + 1, source.getValue(n));
          t.set("_attr", n);
          turns.add(t);
        }
      }
      iterate(context, element, turns, null);
    } catch (ProviderException e) {
      context.onError(this, e);
      throw e;
    } finally {
      context.exit(this);
    }
  }

  private static EntityContext turn(int index, String value) {
    EntityContext t = new EntityContext("");
    t.set("_value", value == null ? "" : value);
    t.set("_index", String.valueOf(index));
    return t;
  }

  /**
   * Renders the body of a loop element once for each item, with the item current (and named
   * itemName, when given): rsb:break ends the loop, rsb:continue the turn, rsb:last renders in the
   * last turn only.
   */
  static void iterate(RenderContext context, XmlElement element, List<EntityContext> items, String itemName)
      throws ProviderException {
    for (int i = 0; i < items.size(); i++) {
      EntityContext turn = items.get(i);
      turn.setParent(context.getContext());
      context.pushItem(turn);
      EntityContext hidden = itemName == null ? null : context.putScope(itemName, turn);
      try {
        context.renderChildren(element, i == items.size() - 1);
      } catch (BreakMisuseException e) {
        break;
      } catch (ContinueMisuseException e) {
        continue;
      } finally {
        context.popItem();
        if (itemName != null) {
          context.restoreScope(itemName, hidden);
        }
      }
    }
  }
}
