package RenvaLin;

/**
 * Something evaluated over the rows of a group (a list of values): its value for them.
 */
interface Evaluable {
  Evaluator evaluate(CellRowList rows) throws Exception;
}
