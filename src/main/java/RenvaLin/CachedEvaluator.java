/*
 * Resolves the TypeInfo of a predicate's subquery once and caches it, but only when the select
 * list has exactly one column; otherwise getValue returns null and retries on each call.
 */
package RenvaLin;

final class CachedEvaluator extends PredicateEvaluator {
    public CachedEvaluator(QueryPredicate predicate) {
        super(predicate);
      }
      
    @Override
    public TypeInfo getValue(AttributeContainer context) throws Exception {
      if (cachedValue == null) {
        ColumnList columns = ((Query)predicate.getQuery()).getSelectList().getColumns();
        if (columns.size() == 1) {
          cachedValue = new TypeResolver2().forExpression((Expression2) columns.get(0)).resolve(context);
        }
      }
      return cachedValue;
    }
}
