package RenvaLin;

import java.util.Hashtable;
import java.util.List;

/** A query run by a schema reader for a request: an operation or a schema, with the inputs selected. */
abstract class AbstractQuery {
  protected final SchemaReader connector;
  protected final Connection2 origin;
  protected final Object source;
  protected final Hashtable select;

  protected AbstractQuery(SchemaReader connector, Connection2 origin, Object source, Hashtable select) {
    this.connector = connector;
    this.origin = origin;
    this.source = source;
    this.select = select;
  }

  public abstract void execute() throws Exception;

  public abstract List<AttributeReader> getResults() throws Exception;
}
