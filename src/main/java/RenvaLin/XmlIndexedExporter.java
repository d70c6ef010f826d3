package RenvaLin;

/** Reads XML content into records (XML_STREAM_INDEXED): repeated elements of a record become numbered columns (item.1, item.2). */
public class XmlIndexedExporter extends XmlContentHandler2 {
  public XmlIndexedExporter(Connection2 connection) throws ProviderException {
    super(connection);
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    super.initialize(connection);
    writer.setMode(XmlTableWriter.INDEXED);
  }
}
