package RenvaLin;

/**
 * A condition of a filter that is neither AND/OR, NOT, a comparison nor a function (BETWEEN,
 * EXISTS, a value): the predicate as the statement gives it.
 */
class PredicateFilter extends Expression2 implements QueryFilter2 {
  private final Expression2 predicate;

  public PredicateFilter(Expression2 predicate) {
    this.predicate = predicate;
  }

  public Expression2 getPredicate() {
    return predicate;
  }

  @Override
  public java.util.List<Expression2> getChildren() {
    return java.util.Arrays.asList(predicate);
  }

  @Override
  public String toString() {
    return String.valueOf(predicate);
  }
}
