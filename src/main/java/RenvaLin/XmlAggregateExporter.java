package RenvaLin;

/** Reads XML content into records (XML_STREAM_AGGREGATES): nested elements of a record are kept as XML text. */
public class XmlAggregateExporter extends XmlContentHandler2 {
  public XmlAggregateExporter(Connection2 connection) throws ProviderException {
    super(connection);
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    super.initialize(connection);
    writer.setMode(XmlTableWriter.AGGREGATES);
  }
}
