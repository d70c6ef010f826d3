package RenvaLin;

import java.util.List;

/**
 * A request for information a writer makes through the script engine: "op?name=value&..." runs
 * the operation op with the query's parameters (added to the input item) and gives its records.
 * (InfoRequest is the event source of a running request; this is the second class of that name.)
 */
public class InfoRequest2 {
  private final RenderContext context;

  public InfoRequest2(RenderContext context) {
    this.context = context;
  }

  public AttributeReader[] execute(String request, AttributeReader input) throws ProviderException {
    EntityContext in = input == null ? new EntityContext() : new EntityContext("", input);
    String op = request;
    int q = request.indexOf('?');
    if (q >= 0) {
      op = request.substring(0, q);
      try {
        in.applyQueryString(request.substring(q + 1));
      } catch (ProviderException e) {
        throw e;
      } catch (ConfigException e) {
        throw new ProviderException(e.getName(), e.getMessage(), e);
      }
    }
    List<AttributeReader> records = context.callOperation(op, in, null);
    return records.toArray(new AttributeReader[0]);
  }
}
