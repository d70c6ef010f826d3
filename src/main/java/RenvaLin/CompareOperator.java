package RenvaLin;

/**
 * The comparison operators of SQL conditions.
 */
public enum CompareOperator {
  EQUAL("="),
  NOT_EQUAL("<>"),
  BIGGER(">"),
  BIGGER_EQUAL(">="),
  SMALLER("<"),
  SMALLER_EQUAL("<="),
  LIKE("LIKE"),
  NOT_LIKE("NOT LIKE"),
  IN("IN"),
  NOT_IN("NOT IN"),
  IS("IS"),
  IS_NOT("IS NOT");

  private final String symbol;

  CompareOperator(String symbol) {
    this.symbol = symbol;
  }

  /** The operator as written in SQL. */
  public String getSymbol() {
    return symbol;
  }
}
