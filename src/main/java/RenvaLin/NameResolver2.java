package RenvaLin;

/**
 * Rules for names and parameters in SQL statements.
 */
final class NameResolver2 {
  private NameResolver2() {
  }

  /** Whether the expression is a parameter (@name or ?) rather than a value. */
  public static boolean isParameter(Expression2 expr) {
    return expr instanceof FormulaValue2 && ((FormulaValue2) expr).isParameter();
  }

  /** Whether the name can name a table or column: not blank and free of control characters. */
  public static boolean isValid(String name) {
    if (StringUtil.isBlank(name)) {
      return false;
    }
    for (int i = 0; i < name.length(); i++) {
      if (Character.isISOControl(name.charAt(i))) {
        return false;
      }
    }
    return true;
  }
}
