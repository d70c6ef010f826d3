package RenvaLin;

/**
 * The operators of SQL arithmetic and of text concatenation (||), with the
 * precedence they bind with (higher binds first).
 */
public enum ArithmeticOperator {
  PLUS("+", 1),
  MINUS("-", 1),
  CONCAT("||", 1),
  MULTIPLY("*", 2),
  DIVIDE("/", 2),
  MODULO("%", 2),
  BitwiseAND("&", 1);

  private final String symbol;
  private final int precedence;

  ArithmeticOperator(String symbol, int precedence) {
    this.symbol = symbol;
    this.precedence = precedence;
  }

  /** The operator as written in SQL. */
  public String getSymbol() {
    return symbol;
  }

  public int getPrecedence() {
    return precedence;
  }

  /** The operator written as the symbol, or null. */
  public static ArithmeticOperator fromSymbol(String symbol) {
    for (ArithmeticOperator op : values()) {
      if (op.symbol.equals(symbol)) {
        return op;
      }
    }
    return null;
  }
}
