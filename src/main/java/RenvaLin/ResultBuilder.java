package RenvaLin;

/**
 * The layer of a result source that builds results: in the route it hands the
 * calls on; on its own it builds the result of a statement that changes rows
 * (an update count and no rows).
 */
class ResultBuilder extends AbstractWrapper {
  private int updateCount = -1;

  public ResultBuilder(ConnectionBase connection, ResultSource next) {
    super(connection, next);
  }

  public ResultBuilder setUpdateCount(int updateCount) {
    this.updateCount = updateCount;
    return this;
  }

  public EvalRow build() {
    final int count = updateCount;
    return new EvalRow() {
      public boolean next() {
        return false;
      }

      public Object getValue(int index) throws Exception {
        throw new ProviderException("ResultBuilder", "The statement returned no rows.");
      }

      public ColumnInfo[] getColumns() {
        return new ColumnInfo[0];
      }

      public void close() {
      }

      public int getUpdateCount() {
        return count;
      }
    };
  }
}
