package RenvaLin;

import java.util.List;

/**
 * The result of the last statement that changed rows on a connection: the table it changed, the
 * number of rows changed, and the rows the provider gave for them (LastResultInfo: their RowId).
 */
public class ResultInfo {
  private final ConnectionBase connection;
  private QualifiedName table;
  private int affectedRows = -1;

  public ResultInfo(ConnectionBase connection) {
    this.connection = connection;
  }

  /** Records the result of the statement on the table: the rows it changed. */
  public void update(QualifiedName table, ArgumentList statement, EvalRow result) throws Exception {
    this.table = table;
    this.affectedRows = result == null ? -1 : result.getUpdateCount();
  }

  public QualifiedName getTable() {
    return table;
  }

  /** The number of rows the last statement changed (-1 before the first). */
  public int getAffectedRows() {
    return affectedRows;
  }

  /** The rows the provider gave for the rows changed, in the order changed. */
  public List<AttributeReader> getRows() {
    return connection.getResultStore().getRows(RowStore.LAST_RESULT);
  }
}
