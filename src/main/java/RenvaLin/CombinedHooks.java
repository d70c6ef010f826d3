/*
 * Joins the Evaluator and CellRowList contracts into one package-private type.
 */
package RenvaLin;

interface CombinedHooks extends Evaluator, CellRowList {
}
