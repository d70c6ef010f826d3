package RenvaLin;

/** A negated condition of a filter. */
class NotFilter extends NotExpr implements QueryFilter2 {
  public NotFilter(Expression2 operand) {
    super(operand);
  }

  public NotFilter(QueryFilter2 operand) {
    super((Expression2) operand);
  }
}
