package RenvaLin;

/**
 * What a query asks of a result source: the statement, the query type flags,
 * its arguments and hints.
 */
public class Selector {
  /** The query type of a statement the driver runs (SELECT, INSERT ...). */
  public static final int QUERY = 1;
  /** The query type of the read of a table the engine asks the provider's route for. */
  public static final int TABLE_SCAN = 2;

  private final Object statement;
  private final int queryType;
  private final Object arguments;
  private final Object batch;

  public Selector(Object statement, int queryType) {
    this(statement, queryType, null, null);
  }

  public Selector(Object statement, int queryType, Object arguments, Object batch) {
    this.statement = statement;
    this.queryType = queryType;
    this.arguments = arguments;
    this.batch = batch;
  }

  public Object getStatement() {
    return statement;
  }

  public int getQueryType() {
    return queryType;
  }

  public Object getArguments() {
    return arguments;
  }

  public Object getBatch() {
    return batch;
  }
}
