package RenvaLin;

/** Reads XML content into records (XML_STREAM_FLATTEN): each sub-repeat element of a record gives a record, with the record's other columns. */
public class XmlFlattenExporter extends XmlContentHandler2 {
  public XmlFlattenExporter(Connection2 connection) throws ProviderException {
    super(connection);
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    super.initialize(connection);
    writer.setMode(XmlTableWriter.FLATTEN);
  }

  @Override
  public void start() throws ProviderException {
    writer.setSubRepeatElementXpaths(subRepeatElements);
    super.start();
  }
}
