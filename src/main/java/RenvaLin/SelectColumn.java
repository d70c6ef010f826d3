package RenvaLin;

/**
 * An item of a select list made in code from an expression (a value a table function selects),
 * named as the expression unless an alias is given.
 */
class SelectColumn extends ExpressionColumn {
  public SelectColumn(Expression2 expression) {
    super(expression);
  }

  public SelectColumn(Expression2 expression, String alias) {
    super(expression, alias);
  }
}
