package RenvaLin;

/** The settings of a bulk copy: its time-out in seconds (0: none) and the rows sent in one batch. */
public class BulkCopySettings {
  public int timeout;
  public int batchSize = 1000;

  public BulkCopySettings() {
  }

  public BulkCopySettings(int timeout, int batchSize) {
    this.timeout = timeout;
    this.batchSize = batchSize;
  }
}
