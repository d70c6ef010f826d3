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

  private PaginationHandler pageHandler;

  /** Applies the mappings set after construction to the writer. */
  public void init() {
    writer.setMappings(mappings);
  }

  /** The provider told the token of the next page (the writer's next page path) once a page is read. */
  public void setPageHandler(PaginationHandler handler) {
    pageHandler = handler;
  }

  @Override
  public void finish() throws ProviderException {
    super.finish();
    if (pageHandler != null) {
      pageHandler.setNextPage(writer.getNextPage());
    }
  }
}
