package RenvaLin;

/** Reads JSON content into records (JSON_STREAM_FLATTEN): an array of objects in a record gives a record per object, with the record's other columns. */
public class JsonFlattenExporter extends JsonExporterBase {
  public JsonFlattenExporter(Connection2 connection) throws ProviderException {
    super(connection);
  }

  @Override
  public void initialize(Connection2 connection) throws ProviderException {
    queryWriter = new JsonRecordReader(connection);
    queryWriter.setMode(JsonRecordReader.FLATTEN);
    queryWriter.setStreaming(true);
    super.initialize(connection);
  }
}
