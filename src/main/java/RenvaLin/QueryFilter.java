package RenvaLin;

/**
 * A filter of the chain the conditions of a statement pass through: apply rewrites the statement's
 * conditions and hands it to the next filter. A filter that fails to rewrite logs the error to the
 * logger (when one is set) and leaves the statement as it is.
 */
abstract class QueryFilter {
  protected final QueryFilter next;
  protected LogWriter logger;
  protected String logTag = "Normalization";

  protected QueryFilter(QueryFilter next) {
    this.next = next;
  }

  public void setLogger(LogWriter logger) {
    this.logger = logger;
  }

  /** The statement with its conditions rewritten by this filter and those after it. */
  public abstract ArgumentList apply(ArgumentList statement);
}
