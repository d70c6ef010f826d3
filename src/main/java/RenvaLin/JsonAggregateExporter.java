package RenvaLin;

/** Reads JSON content into records (JSON_STREAM_AGGREGATES): nested objects and arrays of a record are kept as JSON text. */
public class JsonAggregateExporter extends JsonExporterBase {
  public JsonAggregateExporter(Connection2 connection) throws ProviderException {
    super(connection);
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    queryWriter = new JsonRecordReader(connection);
    queryWriter.setMode(JsonRecordReader.AGGREGATES);
    queryWriter.setStreaming(true);
    super.initialize(connection);
  }
}
