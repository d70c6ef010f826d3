package RenvaLin;

/**
 * Gives the context a part of a query plan is worked out in, for the table it works on.
 */
interface ContextProvider<T> {
  T provide(QualifiedName table) throws Exception;
}
