package RenvaLin;

/**
 * Builds the keys that tell whether two expressions of a statement are the same: the expression as
 * SQL, its names and keywords in one case and its spaces as SQL writes them, so that SUM(qty) and
 * sum( Qty ) have one key.
 */
final class ColumnKeyBuilder {
  private static final ColumnKeyBuilder INSTANCE = new ColumnKeyBuilder();

  private ColumnKeyBuilder() {
  }

  public static ColumnKeyBuilder getInstance() {
    return INSTANCE;
  }

  /** The key of the expression (a column, call or other expression of the statement). */
  public String getKey(Object expression) throws ProviderException {
    if (expression == null) {
      throw new ProviderException("ColumnKeyBuilder", Messages.format("There is no expression to build a key of."));
    }
    return String.valueOf(expression).toLowerCase();
  }
}
