package RenvaLin;

/**
 * The options a statement runs with: the most rows to return (0 for all), the rows to fetch at a
 * time, whether the cursor only moves forward, and the query timeout in seconds (0 for none).
 */
public class ContextOptions {
  private int maxRows;
  private int fetchSize;
  private boolean forwardOnly = true;
  private int timeout;

  public int getMaxRows() {
    return maxRows;
  }

  public void setMaxRows(int maxRows) {
    this.maxRows = Math.max(0, maxRows);
  }

  public int getFetchSize() {
    return fetchSize;
  }

  public void setFetchSize(int fetchSize) {
    this.fetchSize = Math.max(0, fetchSize);
  }

  public boolean isForwardOnly() {
    return forwardOnly;
  }

  public void setForwardOnly(boolean forwardOnly) {
    this.forwardOnly = forwardOnly;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = Math.max(0, timeout);
  }

  public ContextOptions copy() {
    ContextOptions c = new ContextOptions();
    c.maxRows = maxRows;
    c.fetchSize = fetchSize;
    c.forwardOnly = forwardOnly;
    c.timeout = timeout;
    return c;
  }
}
