package RenvaLin;

/** Reads JSON content into records (JSON): the records of the repeat element xpath, nested objects as path columns, arrays of objects as JSON text; rows are pushed once the whole document has been read. */
public class JsonExporter extends JsonExporterBase {
  public JsonExporter(Connection2 connection) throws ProviderException {
    super(connection);
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    queryWriter = new JsonRecordReader(connection);
    queryWriter.setMode(JsonRecordReader.PLAIN);
    queryWriter.setStreaming(false);
    super.initialize(connection);
  }

  /** Applies the mappings set after construction to the writer. */
  public void init() {
    queryWriter.setMappings(mappings, null, false);
  }
}
