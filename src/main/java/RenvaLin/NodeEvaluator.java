package RenvaLin;

/**
 * Evaluates the argument of an aggregate for a row of a group: the item the aggregate adds.
 */
interface NodeEvaluator {
  Item evaluate(CellRowList row, int position) throws Exception;
}
