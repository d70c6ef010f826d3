/*
 * Query that runs either a license task or a named schema through the connector and gathers the
 * rows produced. execute resolves a String source to a schema and, when there is something to run,
 * registers a row collector on the origin's events before running it; getResults then takes the
 * collected rows. A source that is neither runs nothing and yields an empty list.
 */
package RenvaLin;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class CollectingQuery extends AbstractQuery
{
  private RowCollector collector;

  public CollectingQuery(SchemaReader connector, Connection2 origin, Object source, Hashtable select)
  {
    super(connector, origin, source, select);
  }

  @Override
  public void execute() throws Exception
  {
    SchemaDefinition schema = null;
    if ((this.source instanceof String)) {
      schema = this.connector.findSchema((String)this.source);
    }
    // The listener is attached before the run so rows raised during it are caught; this requires
    // origin to be an InfoRequest.
    if ((schema != null) || ((this.source instanceof LicenseTask))) {
      this.collector = new RowCollector();
      ((InfoRequest)
        this.origin).getEvents().addListener(
        new RowCollectorListener(this.collector));
    }

    if ((this.source instanceof LicenseTask))
    {
      this.connector.executeTask(this.origin, (LicenseTask)this.source, this.select);
    }
    else if (schema != null)
    {
      this.connector.executeSchema(this.origin, schema, this.select);
    }
  }

  @Override
  public List<AttributeReader> getResults() throws Exception {
    List results = null;
    if (this.collector != null) {
      results = this.collector.takeResults();
    }
    // An unknown source, or a collector returning null, gives an empty list rather than null.
    if (results == null) {
      return new ArrayList();
    }
    return results;
  }
}
