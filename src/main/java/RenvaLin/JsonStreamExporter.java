package RenvaLin;

/** Reads JSON content into records (JSON_STREAM): like JsonExporter, but each record is pushed as soon as it is made. */
public class JsonStreamExporter extends JsonExporterBase {
  public JsonStreamExporter(Connection2 connection) throws ProviderException {
    super(connection);
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    queryWriter = new JsonRecordReader(connection);
    queryWriter.setMode(JsonRecordReader.PLAIN);
    queryWriter.setStreaming(true);
    super.initialize(connection);
  }
}
