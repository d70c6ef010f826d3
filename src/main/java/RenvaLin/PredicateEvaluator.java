package RenvaLin;

/**
 * Resolves what a condition on the values of a query needs (the type of the query's values) in the
 * context of a statement, once.
 */
abstract class PredicateEvaluator {
  protected final QueryPredicate predicate;
  protected TypeInfo cachedValue;

  protected PredicateEvaluator(QueryPredicate predicate) {
    this.predicate = predicate;
  }

  public abstract TypeInfo getValue(AttributeContainer context) throws Exception;
}
