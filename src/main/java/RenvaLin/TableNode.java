package RenvaLin;

/**
 * A node of the argument tree of a table function: an argument, an option, a nested call. It is
 * valid when what it holds can be evaluated.
 */
interface TableNode {
  boolean isValid();
}
