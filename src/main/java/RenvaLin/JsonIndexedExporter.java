package RenvaLin;

/** Reads JSON content into records (JSON_STREAM_INDEXED): the items of arrays become numbered columns (tags.1, lines.2.qty). */
public class JsonIndexedExporter extends JsonExporterBase {
  public JsonIndexedExporter(Connection2 connection) throws ProviderException {
    super(connection);
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    queryWriter = new JsonRecordReader(connection);
    queryWriter.setMode(JsonRecordReader.INDEXED);
    queryWriter.setStreaming(true);
    super.initialize(connection);
  }
}
