package RenvaLin;

/** Reads XML content into records (XML): the records of the repeat element xpaths, nested elements as path columns. */
public class XmlExporter extends XmlContentHandler2 {
  public XmlExporter(Connection2 connection) throws ProviderException {
    super(connection);
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    super.initialize(connection);
    writer.setMode(XmlTableWriter.PLAIN);
  }
}
