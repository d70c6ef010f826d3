package RenvaLin;

/**
 * The base of the storage fetchers that take the events of a transfer (AzureHelper's handlers):
 * the end of each request and the log lines are written to the log of the connection; a fetcher
 * can be told to stop its transfer.
 */
abstract class FetcherBase implements AzureHelper.EndHandler, AzureHelper.LogHandler {
  private volatile boolean interrupted;
  private int lastStatus;

  /** Stops the transfer in progress. */
  public void interrupt() {
    interrupted = true;
  }

  public boolean isInterrupted() {
    return interrupted;
  }

  /** The status the last request ended with. */
  public int getLastStatus() {
    return lastStatus;
  }

  @Override
  public void onEnd(int stage) {
    lastStatus = stage;
  }

  @Override
  public void onMessage(int level, String message) {
    StorageConnection.debugLog(message);
  }
}
