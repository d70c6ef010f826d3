package RenvaLin;

/**
 * The options a query is run with as the statement gives them: for two queries combined, the
 * operator (UNION, EXCEPT, INTERSECT) and the mode (ALL, DISTINCT); for a JDBC statement, the most
 * rows, the fetch size, whether its cursor scrolls, and the timeout.
 */
public class Options {
  private String operator;
  private String mode;
  private int maxRows;
  private int fetchSize;
  private boolean scrollable;
  private int timeout;

  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public int getMaxRows() {
    return maxRows;
  }

  public void setMaxRows(int maxRows) {
    this.maxRows = maxRows;
  }

  public int getFetchSize() {
    return fetchSize;
  }

  public void setFetchSize(int fetchSize) {
    this.fetchSize = fetchSize;
  }

  public boolean isScrollable() {
    return scrollable;
  }

  public void setScrollable(boolean scrollable) {
    this.scrollable = scrollable;
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /** The options as the scope of a statement takes them. */
  public ContextOptions toContextOptions() {
    ContextOptions c = new ContextOptions();
    c.setMaxRows(maxRows);
    c.setFetchSize(fetchSize);
    c.setForwardOnly(!scrollable);
    c.setTimeout(timeout);
    return c;
  }
}
