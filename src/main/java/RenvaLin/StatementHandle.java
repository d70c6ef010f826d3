package RenvaLin;

/**
 * A statement made of a selector and parsed: its selector, the parsed statement, whether it is
 * prepared (run again with new parameter values) and how many parameters it takes.
 */
final class StatementHandle {
  private final Row row;
  private final boolean prepared;

  public StatementHandle(Row row, boolean prepared) {
    this.row = row;
    this.prepared = prepared;
  }

  public Selector getSelector() {
    return row.getSelector();
  }

  public ArgumentList getStatement() {
    return row.getStatement();
  }

  /** The parsed statement, as a result source runs it (execute). */
  public Row getRow() {
    return row;
  }

  public boolean isPrepared() {
    return prepared;
  }

  public int getParameterCount() {
    int count = 0;
    for (FormulaValue2 p : row.getStatement().getParameters()) {
      count = Math.max(count, p.getIndex());
    }
    return count;
  }
}
