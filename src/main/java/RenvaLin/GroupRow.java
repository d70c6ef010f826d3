package RenvaLin;

/**
 * A group of rows as the engine evaluates it after GROUP BY: the columns read give the values of the
 * group's first row (the GROUP BY columns are the same in all its rows), and the aggregates of the
 * statement give their accumulated values for the group.
 */
class GroupRow extends ArrayRow {
  private final AggregateFunction.Accumulator[] accumulators;
  private Object[] results;

  public GroupRow(ColumnInfo[] columns, Object[] firstRow, AggregateFunction.Accumulator[] accumulators) {
    super(columns, firstRow);
    this.accumulators = accumulators;
  }

  public AggregateFunction.Accumulator getAccumulator(int slot) {
    return accumulators[slot];
  }

  /** The accumulated value of the aggregate in the slot, once all rows of the group are added. */
  public Object getAggregate(int slot) throws ProviderException {
    if (results == null) {
      results = new Object[accumulators.length];
      for (int i = 0; i < accumulators.length; i++) {
        results[i] = accumulators[i].getResult();
      }
    }
    return results[slot];
  }
}
