package RenvaLin;

import java.util.ArrayList;
import java.util.List;

/**
 * rsb:call: calls an operation by name (op="RSSBUS.EXCELADOOPS.SELECT", loaded through the
 * context's class registry; "name?a=1&b=2" adds inputs) with the current item, or the item named
 * by in/input, as its input, and renders its body once for each record the operation returns, with
 * the record as the current item (named by out/output, when given, for out.attr). query="SELECT ..."
 * gives the operation its statement. An op that is an http(s) URL fetches the feed there
 * (FeedFetcher): its items are the records. Errors go to the call's catch elements.
 */
public class CallElement implements RenderNode {
  static final NodeName TYPE = new NodeName("call", "rsb:call", "api:call", "arc:call");

  private final XmlElement element;
  private final String name;
  private final KeywordParameter op;
  private final KeywordParameter input;
  private final KeywordParameter output;
  private final KeywordParameter query;

  public CallElement(XmlElement element) throws ProviderException {
    this.element = element;
    this.name = TYPE.resolve(element);
    ElementValidator.validate(element.getParent());
    if (element.getAttribute("op") == null) {
      throw new TemplateException(name, name + " needs an op attribute.", element);
    }
    op = new KeywordParameter(element.getAttribute("op"), element);
    input = param("in", "input");
    output = param("out", "output");
    query = param("query", null);
  }

  private KeywordParameter param(String a, String b) throws ProviderException {
    String v = element.getAttribute(a);
    if (v == null && b != null) {
      v = element.getAttribute(b);
    }
    return v == null ? null : new KeywordParameter(v, element);
  }

  @Override
  public void render(RenderContext context) throws ProviderException {
    context.setLocation(element.location);
    context.enter(this);
    try {
      String opName = op.evaluate(context);
      EntityContext in = input == null ? context.getContext() : context.getCollection(input.evaluate(context));
      if (in == null) {
        throw new ProviderException(name, "The input item " + input.evaluate(context) + " does not exist.");
      }
      EntityContext request = new EntityContext("_request", in);
      String outName = output == null ? null : output.evaluate(context);
      List<EntityContext> items = new ArrayList<EntityContext>();
      if (opName.toLowerCase().startsWith("http://") || opName.toLowerCase().startsWith("https://")) {
        request.setParent(context.getContext());
        context.pushItem(request);
        try {
          new FeedFetcher(opName).write(context, false);
        } finally {
          context.popItem();
        }
        for (Object entry : request.getEntries()) {
          items.add((EntityContext) entry);
        }
      } else {
        int q = opName.indexOf('?');
        if (q > 0) {
          try {
            request.applyQueryString(opName.substring(q + 1));
          } catch (ProviderException e) {
            throw e;
          } catch (ConfigException e) {
            throw new ProviderException(e.getName(), e.getMessage(), e);
          }
          opName = opName.substring(0, q);
        }
        Object statement = query == null ? null : ArgumentList.parse(query.evaluate(context));
        for (AttributeReader record : context.callOperation(opName, request, statement)) {
          items.add(new EntityContext(outName == null ? "" : outName, record));
        }
      }
      EnumElement.iterate(context, element, items, outName);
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
