package RenvaLin;

/** The values of expressions the engine knows without a row: the literals and bound parameters of a statement. */
final class ExpressionValues {
  private ExpressionValues() {
  }

  /** The value of a constant expression as text; null when it has none (NULL, or a value a row decides). */
  public static String asString(ScalarExpression e) {
    Expression2 source = e == null ? null : e.getSource();
    if (source == null || !source.isConstant()) {
      return null;
    }
    return source.getValue().asString(null);
  }
}
