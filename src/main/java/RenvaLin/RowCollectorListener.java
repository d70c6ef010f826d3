package RenvaLin;

/**
 * Listens to the records of a request and hands them to a row collector.
 */
class RowCollectorListener implements RequestHandler {
  private final RowCollector collector;

  public RowCollectorListener(RowCollector collector) {
    this.collector = collector;
  }

  @Override
  public void onRecord(AttributeReader record) throws ProviderException {
    collector.onRecord(record);
  }
}
