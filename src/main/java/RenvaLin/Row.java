package RenvaLin;

/** A prepared query: the selector it was prepared from, its parsed form and plan. */
public class Row {
  private Selector selector;
  private Object parsed;
  private Object plan;
  private boolean closed;

  public Row(Selector selector) {
    this.selector = selector;
    this.parsed = selector == null ? null : selector.getStatement();
  }

  public Selector getSelector() {
    return selector;
  }

  public void setSelector(Selector selector) {
    this.selector = selector;
  }

  public Object getParsed() {
    return parsed;
  }

  public void setParsed(Object parsed) {
    this.parsed = parsed;
  }

  public Object getPlan() {
    return plan;
  }

  public void setPlan(Object plan) {
    this.plan = plan;
  }

  public boolean isClosed() {
    return closed;
  }

  public void close() throws Exception {
    closed = true;
  }
}
