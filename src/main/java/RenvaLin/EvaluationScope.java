package RenvaLin;

/**
 * Where a rewritten statement is evaluated: the fetch size its rows are read with and whether its
 * cursor must scroll.
 */
class EvaluationScope {
  private final int fetchSize;
  private final boolean scrollable;

  public EvaluationScope(int fetchSize, boolean scrollable) {
    this.fetchSize = fetchSize;
    this.scrollable = scrollable;
  }

  public int getFetchSize() {
    return fetchSize;
  }

  public boolean isScrollable() {
    return scrollable;
  }
}
