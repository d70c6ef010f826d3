package RenvaLin;

import java.util.List;

/**
 * The evaluation state of a subquery of a block: the rows it gave and whether it reads the query
 * around it (then its rows are those of the last outer row only).
 */
class SubqueryState {
  private List<Object[]> rows;
  private boolean correlated;

  public List<Object[]> getRows() {
    return rows;
  }

  public void setRows(List<Object[]> rows) {
    this.rows = rows;
  }

  public boolean isCorrelated() {
    return correlated;
  }

  public void setCorrelated(boolean correlated) {
    this.correlated = correlated;
  }
}
