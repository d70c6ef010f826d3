package RenvaLin;

/**
 * Tells which items of a list a selection keeps (SqlNameRules.select): compare gives 0 for an item that
 * matches, another value for one that does not.
 */
interface Comparator2<T> {
  int compare(T element);
}
