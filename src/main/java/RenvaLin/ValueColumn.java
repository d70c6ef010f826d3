package RenvaLin;

/**
 * An item of a select list whose value was worked out before the statement runs: a constant under
 * the item's name.
 */
class ValueColumn extends ExpressionColumn {
  public ValueColumn(String alias, Expression2 value) {
    super(value, alias);
  }
}
