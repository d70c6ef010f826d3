package RenvaLin;

/**
 * A relative date range of SQL (TODAY, TOMORROW, THIS_YEAR, NEXT_N_WEEKS...): the dates from
 * getStart() up to, but not including, getEnd(), as the connection's date values.
 */
abstract class DateRangeFunction {
  /** The connection the dates are converted for. */
  protected final Capabilities capabilities;

  protected DateRangeFunction(Capabilities capabilities) {
    this.capabilities = capabilities;
  }

  /** The name of the range in SQL. */
  public abstract String getName();

  /** The first moment of the range. */
  public abstract TypedValue getStart();

  /** The first moment after the range. */
  public abstract TypedValue getEnd();

  /** The fewest arguments the range takes in SQL (TODAY() none). */
  public int getMinArgs() {
    return 0;
  }

  /** The most arguments the range takes in SQL. */
  public int getMaxArgs() {
    return 0;
  }

  /** Takes the SQL arguments of the call (NEXT_N_WEEKS(n) its n) before getStart and getEnd. */
  public void setArguments(Object[] args) throws ProviderException {
  }
}
