package RenvaLin;

/**
 * A query inside a statement (a subquery): the SELECT whose select list gives its values.
 */
interface Query {
  AbstractBlockState getSelectList();
}
