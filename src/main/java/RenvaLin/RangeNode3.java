package RenvaLin;

/**
 * A range between two ends as written: cells (A1:C9), rows (1:3) or columns (A:C). Its kind is
 * cells unless a subclass sets another (ColumnSpec2: columns).
 */
class RangeNode3 {
  public static final int CELLS = 1;
  public static final int ROWS = 2;
  public static final int COLUMNS = 4;

  private final Object start;
  private final Object end;
  private int kind = CELLS;

  public RangeNode3(Object start, Object end) {
    this.start = start;
    this.end = end;
  }

  public Object getStart() {
    return start;
  }

  public Object getEnd() {
    return end;
  }

  /** CELLS, ROWS or COLUMNS. */
  public int getKind() {
    return kind;
  }

  protected void setKind(int kind) {
    this.kind = kind;
  }

  @Override
  public String toString() {
    return start + ":" + end;
  }
}
